package com.taldabex.bean;

/**
 * One column asked for in IndexRecommendListParams' "datainfo".
 */
public class DataInfo {
}
