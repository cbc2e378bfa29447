/*
 * Declares WayPoint as an empty class with no declared members.
 */
package com.norveto.zone.bean;


public class WayPoint {
}
