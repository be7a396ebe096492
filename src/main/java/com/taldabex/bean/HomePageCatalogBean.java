package com.taldabex.bean;

/**
 * One catalogue block of the old shop home ("catalogInfo").
 */
public class HomePageCatalogBean {
}
