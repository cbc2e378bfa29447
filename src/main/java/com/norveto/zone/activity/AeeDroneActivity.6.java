package com.norveto.zone.activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.ToastUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import java.util.List;

public class AeeDroneActivity extends BaseActivity  implements View.OnClickListener{

	private BaiduMap mBaiduMap;

	List<AirPlanePoint> airPlanePoint;


	//-----------------------------------------------------------------------
	//------------------------------上传相关---------------------------------
	//-----------------------------------------------------------------------
	/* 上传相关 */
	private ProgressDialog mProgress;
	public  boolean bSendTask;
	public  int     iTaskCount;
	private boolean IsiCurSeq;
	private int     iCurSeq;
	private int     uLwaypoint;
	private boolean isSenPoint;



	/**
	 * 上传航点
	 */
	private void UploadWayPoints() {
		IsiCurSeq	= false;
		iCurSeq		= -1;
		// One task per waypoint plus one extra entry, so three points give iTaskCount 4 (sequences
		// 0..3). An empty list gives 1 and is rejected.
		iTaskCount	= airPlanePoint.size() + 1;

		if( iTaskCount < 2 ){
			ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
			return;
		}
		AeeApplication.getInstance().bTaskReturn = false;
		progressDialog(airPlanePoint.size(), getString(R.string.waypoint_send));
		new Thread(){
			public void run() {

				AeeApplication.getInstance().isHeart = false;
				isSenPoint	 = true;
				int i=0;
				// Announces the task count up to six times, 128 ms apart, until bTaskReturn is
				// set. If it never arrives, the upload ends with error ":1".
				while(!AeeApplication.getInstance().bTaskReturn){
					try {
						FlightCMD.getInstance().SendViewTask(iTaskCount);
						Thread.sleep(128);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isSenPoint = false;
					}

					i++;
					if( i > 5 ) break;
				}

				if(AeeApplication.getInstance().bTaskReturn){
					AeeApplication.getInstance().bSetWayPoint	 = false;
					AeeApplication.getInstance().bSetWayPointFaile = false;
					for(int j =  0 ; j < iTaskCount; j++){
						// The heartbeat stays off while a point is being sent and is turned back
						// on after each point.
						AeeApplication.getInstance().isHeart = false;
						// Wait for the requested sequence; resend earlier points until it reaches j
						while(true){
							if(!IsiCurSeq)		continue;
							IsiCurSeq = false;
							if(iCurSeq < j)	SendTask(iCurSeq);
							else				break;
						}

						isSenPoint = false;
						if( SendTask(j) )
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							isSenPoint = false;
						}

						// After the final sequence, the loop keeps resending whatever sequence is
						// requested until bSetWayPoint confirms the whole task.
						if(j == iTaskCount-1 && !AeeApplication.getInstance().bSetWayPoint){
							while(true){
								if(IsiCurSeq && !AeeApplication.getInstance().bSetWayPoint){
									IsiCurSeq	= false;
									SendTask(iCurSeq);
								}
								else if(AeeApplication.getInstance().bSetWayPoint){
									break;
								}
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
									isSenPoint = false;
								}
							}
						}

						AeeApplication.getInstance().isHeart = true;
						mProgress.setProgress(j);
					}

					if( AeeApplication.getInstance().bSetWayPointFaile ) {
						Log.i("AEE", "航点上传失败 重传");
						// uLwaypoint counts retries. The first attempt and two retries run, then
						// ":2" is shown and the counter resets to 0.
						if( uLwaypoint > 1 ){
							uLwaypoint = 0;
							ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":2",true);
							AeeApplication.getInstance().isHeart = true;
							isSenPoint = false;
							return;
						}
						// The retry starts a fresh upload from the handler after 100 ms. This
						// thread returns instead of waiting for it.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.i("AEE", "重新获取航点 uLwaypoint="+uLwaypoint);
								isSenPoint = false;
								uLwaypoint++;
								UploadWayPoints();
							}
						},100);
						isSenPoint = false;
						return;
					}

				}else{
					ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":1",true);
					AeeApplication.getInstance().isHeart = true;
					isSenPoint = false;
					return;
				}

				AeeApplication.getInstance().isHeart = true;
				try {
					// Waits 640 ms before the final check of bSetWayPoint.
					Thread.sleep(640);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isSenPoint = false;
				}

				if(AeeApplication.getInstance().bSetWayPoint){
					FlightCMD.getInstance().SendResult(0);
					bSendTask = true;
					isSenPoint = false;
					uLwaypoint = 0;
					ToastUtil.showInfoCenter(getString(R.string.waypoint_send_ok), true);
					mProgress.cancel();
				}else{
					ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":2",true);
					AeeApplication.getInstance().isHeart = true;
					isSenPoint = false;
				}
			};
		}.start();
	}

	//-----------------------------------------------------------------------
	/**
	 * 功能：设置地图类型
	 * @param index
	 * */
	void setMapType(int index) {
		MapStatusUpdate mapStatusUpdateMap = null;
		if(index == 1){
			// Building from the current status keeps the centre and zoom. Type 1 is a flat normal
			// map, 2 is satellite tilted -45, 3 is flat satellite.
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(0)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
		//3D地图
		else if(index == 2){
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(-45)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}else if(index == 3){
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(0)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}
		mBaiduMap.animateMapStatus(mapStatusUpdateMap);
	}
	//-----------------------------------------------------------------------
}
