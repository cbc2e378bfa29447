/*
 * Maps page ids to settings fragments and caches each one on first creation, so later calls with
 * the same id return the same instance. The fragments pass these same ids as the iTag of
 * onRefresh. The cache is a static map, and nothing here removes entries.
 */
package com.norveto.zone.fragment;

import androidx.collection.SparseArrayCompat;

/**
 * 创建FragmentFactory的工厂类
 *
 */
public class FragmentFactory {
    /**
     * The ids act only as keys and tags, so they must stay distinct.
     */
    public static final int FRAGMENT_ROCKERMODE = 10; //摇杆模式
    public static final int FRAGMENT_BATTERYALARM = 17;//电池电量异常
    public static final int FRAGMENT_BATTERYINFO = 16;//电池信息
    public static final int FRAGMENT_LIMITHIGH = 18;//高度限制
    public static final int FRAGMENT_COMEBACKHIGH = 19;//返航高度
    public static final int FRAGMENT_LIMITSPACE = 20;//半径限制
    public static final int FRAGMENT_CLOUDSPEED = 21;//云台速度
    public static final int FRAGMENT_FOLLOWME_LIMITSPACE = 22;//跟随范围
    /**
     * Keyed by page id and shared by every caller.
     */
    private static SparseArrayCompat<BaseFragment> cacheFragments = new SparseArrayCompat<>();

    /**
     * 工厂方法
     */
    public static BaseFragment getFragment(int position) {
        BaseFragment fragment = null;
        //先从集合中去取缓存的Fragment

        if (cacheFragments.get(position) != null) {

            return cacheFragments.get(position);
        }
        // An unknown id leaves fragment null, and null is cached. Because get then returns null,
        // the next call with that id falls through to the switch again.
        switch (position) {
            case FRAGMENT_ROCKERMODE:
                fragment = new RockerModeFragment();
                break;
            case FRAGMENT_BATTERYALARM:
                fragment = new BatteryAlarmFragment();
                break;
            case FRAGMENT_BATTERYINFO:
                fragment = new BatteryInfoFragment();
                break;
            case FRAGMENT_LIMITHIGH:
                fragment = new LimithighFragment();
                break;

            case FRAGMENT_COMEBACKHIGH:
                fragment = new ComebackHighFragment();
                break;
            case FRAGMENT_LIMITSPACE:
                fragment = new LimitSpaceFragment();
                break;
            case FRAGMENT_CLOUDSPEED:
                fragment = new CloudSpeedFragment();
                break;
            case FRAGMENT_FOLLOWME_LIMITSPACE:
                fragment = new LimitFollowMeSpaceFragment();
                break;
        }

        //缓存Fragment到集合当中
        cacheFragments.put(position, fragment);
        return fragment;
    }
}
