/*
 * Callback interface whose two methods each receive one int argument.
 */
package com.norveto.zone.fly;

public interface FlyCallback {
	public void uploadWayP(int num);
	public void dloadWayP(int num);
}
