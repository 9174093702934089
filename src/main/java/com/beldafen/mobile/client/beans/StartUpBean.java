/*
 * Holds the update and rating information gathered at startup in one shared instance, so any
 * caller of getInstance sees the same values.
 */
package com.beldafen.mobile.client.beans;

import unnamed.TaskData;

public class StartUpBean implements TaskData {

    private UpdateBean updateBean;
    private RateBean rateBean;

    private static StartUpBean instance;

    /**
     * Creates the shared instance on the first call; synchronized so two threads cannot each
     * create one. The implicit public constructor can still make separate instances.
     */
    public static synchronized StartUpBean getInstance() {
        if (null == instance) {
            instance = new StartUpBean();
        }
        return instance;
    }


    public UpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public RateBean getRateBean() {
        return rateBean;
    }

    public void setRateBean(RateBean rateBean) {
        this.rateBean = rateBean;
    }

    /**
     * No data key is kept; the getter always returns null.
     */
    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

}
