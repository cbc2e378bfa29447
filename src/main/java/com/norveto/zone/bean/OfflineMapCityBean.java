/*
 * Models an offline-map region as a two-level tree. A bean can hold child beans in citys, and the
 * static helpers search the top level and one level of children, never deeper. Each bean carries a
 * download progress and a Flag, which updateProgress sets from an MKOLUpdateElement matched by
 * cityCode. The three-argument constructor precomputes pinYin and pinYinA, so getCitysForName can
 * match typed letters without converting names on every search.
 */
package com.norveto.zone.bean;

import com.norveto.zone.utils.PinYin4j;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapCityBean {
	/**
	 * Starts at NO_STATUS; only setFlag and updateProgress change it.
	 */
	private Flag flag = Flag.NO_STATUS;
	private String cityName;
	private int cityCode;
	private int progress;
	private boolean isProvince;
	private List<OfflineMapCityBean> citys;
	private String pinYin;
	private String pinYinA;

	public enum Flag {
		NO_STATUS, PAUSE, DOWNLOADING
	}

	public OfflineMapCityBean() {
	}

	public OfflineMapCityBean(String cityName, int cityCode, int progress) {
		super();
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.progress = progress;
		// Only the text before the first tab feeds the pinyin fields, so "A\tB" converts just "A".
		// A name with no tab is used whole.
		String namea[] = cityName.split("\t");
		pinYinA = PinYin4j.getInstance()
				.makeStringByStringSet(PinYin4j.getInstance().getPinyinFirst(namea[0]));
		pinYin = PinYin4j.getInstance()
				.makeStringByStringSet(PinYin4j.getInstance().getPinyin(namea[0]));
		
	}
	
	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isProvince() {
		return isProvince;
	}

	public void setProvince(boolean isProvince) {
		this.isProvince = isProvince;
	}
	
	public List<OfflineMapCityBean> getCitys() {
		return citys;
	}

	public void setCitys(List<OfflineMapCityBean> citys) {
		this.citys = citys;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getPinYinA() {
		return pinYinA;
	}

	public void setPinYinA(String pinYinA) {
		this.pinYinA = pinYinA;
	}

	@Override
	public String toString() {
		// Child beans are printed only when citys is non-null; pinYin is appended after the
		// closing bracket in both branches.
		if(citys!=null){
			return "OfflineMapCityBean [cityName=" + cityName + ", cityCode="
					+ cityCode + ", progress=" + progress + ", isProvince="
					+ isProvince + ", citys=" + citys.toString() + ", flag=" + flag
					+ "]"+pinYin;
		}else{
			return "OfflineMapCityBean [cityName=" + cityName + ", cityCode="
					+ cityCode + ", progress=" + progress + ", isProvince="
					+ isProvince + ", flag=" + flag
					+ "]"+pinYin;
		}
	}

	/**
	 * Finds the bean through getOfflineMapCityBeanByCityCode and does nothing when no bean has
	 * element.cityID. Progress is copied from element.ratio before the flag is chosen.
	 */
	public static void updateProgress(boolean isPaused, MKOLUpdateElement element,List<OfflineMapCityBean> list){
		OfflineMapCityBean bean = OfflineMapCityBean
				.getOfflineMapCityBeanByCityCode(element.cityID,list);
		if (bean != null) {
			bean.setProgress(element.ratio);
			// isPaused sets PAUSE, but the status chain below overrides it when status is 0 to 3.
			// Any other status keeps this PAUSE or the earlier flag.
			if(isPaused){
				bean.setFlag(Flag.PAUSE);
			}
			
			// Status 3 maps to PAUSE, 1 and 2 map to DOWNLOADING, and 0 maps to NO_STATUS.
			if (element.status == 3) {
				bean.setFlag(Flag.PAUSE);
			} else if (element.status == 2) {
				bean.setFlag(Flag.DOWNLOADING);
			} else if (element.status == 1) {
				bean.setFlag(Flag.DOWNLOADING);
			} else if (element.status == 0) {
				bean.setFlag(Flag.NO_STATUS);
			}
		}
	}
	
	/**
	 * Returns beans from citys in hotCitys order, matched by code. A hot city with no match adds a
	 * null entry, so the result is always as long as hotCitys.
	 */
	public static List<OfflineMapCityBean> getHotCity(
			List<OfflineMapCityBean> citys,
			List<OfflineMapCityBean> hotCitys) {
		List<OfflineMapCityBean> list = new ArrayList<>();
		for (OfflineMapCityBean bean : hotCitys) {
			OfflineMapCityBean offlineMapCityBean = OfflineMapCityBean
					.getOfflineMapCityBeanByCityCode(bean.getCityCode(), citys);
			list.add(offlineMapCityBean);
		}
		return list;
	}

	/**
	 * Checks each top-level bean before its children and stops at the first parent whose own code
	 * or a child's code matches; returns null when nothing matches. The inner loop does not stop,
	 * so among the children of one parent the last matching child wins.
	 */
	public static OfflineMapCityBean getOfflineMapCityBeanByCityCode(
			int cityCode, List<OfflineMapCityBean> citys) {
		OfflineMapCityBean result = null;
		List<OfflineMapCityBean> citylist = citys;
		boolean isBreak = false;
		for (OfflineMapCityBean bean : citylist) {
			if (bean.getCityCode() == cityCode) {
				result = bean;
				isBreak = true;
			}
			if (isBreak) {
				break;
			}
			List<OfflineMapCityBean> cityschild = bean.getCitys();
			if (cityschild == null) {
				continue;
			}
			for (OfflineMapCityBean childbean : cityschild) {
				if (childbean.getCityCode() == cityCode) {
					result = childbean;
					isBreak = true;
				}
			}
			if (isBreak) {
				break;
			}
		}
		return result;
	}

	/**
	 * Collects beans at either level whose progress is exactly 100. A parent and its children are
	 * tested independently, so both can appear.
	 */
	public static List<OfflineMapCityBean> getAllDownloadCitys(
			List<OfflineMapCityBean> citys) {
		List<OfflineMapCityBean> result = new ArrayList<>();
		for (OfflineMapCityBean bean : citys) {
			if (bean.getProgress() == 100) {
				result.add(bean);
			}
			List<OfflineMapCityBean> childCitys = bean.getCitys();
			if (childCitys == null) {
				continue;
			}
			for (OfflineMapCityBean childbean : childCitys) {
				if (childbean.getProgress() == 100) {
					result.add(childbean);
				}
			}
		}
		return result;
	}

	/**
	 * Every bean and child needs non-null pinYin and pinYinA, which the three-argument constructor
	 * sets. The no-argument constructor leaves them null, and contains would then throw.
	 */
	public static List<OfflineMapCityBean> getCitysForName(String name,
			List<OfflineMapCityBean> citys) {
		List<OfflineMapCityBean> result = new ArrayList<OfflineMapCityBean>();
		// When isChineseChar reports true, the city name is tested first; otherwise only the
		// pinyin strings are tested. A Chinese query that misses a top-level name still falls
		// through to the pinyin check.
		boolean b = PinYin4j.isChineseChar(name);
		for (OfflineMapCityBean bean : citys) {
			String nameys = bean.getPinYin();
			String nameysA = bean.getPinYinA();
			if (b && bean.getCityName().contains(name)) {
				result.add(bean);
			} else if (nameys.contains(name) || nameysA.contains(name)) {
				result.add(bean);
			}
			List<OfflineMapCityBean> citysone = bean
					.getCitys();
			if (citysone == null) {
				continue;
			}
			// Children are matched independently of their parent, so one query can return a parent
			// and several of its children.
			for (OfflineMapCityBean beanone : citysone) {
				String nameys1 = beanone.getPinYin();
				String nameysA1 = beanone.getPinYinA();
				if (b && beanone.getCityName().contains(name)) {
					result.add(beanone);
					continue;
				}
				if (nameys1.contains(name) || nameysA1.contains(name)) {
					result.add(beanone);
				}
			}
		}

		return result;
	}
}
