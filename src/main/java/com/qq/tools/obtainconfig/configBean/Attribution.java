package com.qq.tools.obtainconfig.configBean;

import java.util.List;

/**
 * The attribution backends; the first entry's type is the attribution type.
 */
public class Attribution {
    /**
     * A null or empty list fails ConfigurationList.checkAttribution.
     */
    private List<AttributionList> list;

    public List<AttributionList> getList() {
        return list;
    }
}
