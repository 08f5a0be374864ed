/*
 * Holds login and join URLs plus quick-link and category menu lists.
 */
package com.eltarix.kshop.common.network.response;

import java.util.ArrayList;

public class LnbBean {
    public String loginUrl;
    public String joinUrl;
    public ArrayList<MenuBean> quickLink;
    public ArrayList<MenuBean> category;
}
