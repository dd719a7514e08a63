/*
 * Serializable pair of a logo and a list of top adverts from IndexPage; the constructor stores the
 * references passed in without copying the list.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * Logo、广告列表.
 *
 */
public class TopShowcase implements Serializable {

    private static final long serialVersionUID = 1L;
    public IndexPage.Logo logo;
    public List<IndexPage.TopAdvert> topAdverts;
    public TopShowcase(IndexPage.Logo l,List<IndexPage.TopAdvert> ad){
        this.logo=l;
        this.topAdverts=ad;
    }
    @Override
    public String toString() {
        return "TopShowcase [logo=" + logo + ", topAdverts=" + topAdverts + "]";
    }

}
