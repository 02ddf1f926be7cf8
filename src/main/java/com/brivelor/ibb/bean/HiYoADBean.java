package com.brivelor.ibb.bean;

/**
 * 发现页广告（host_getHiYoAd 返回的 li 列表中的一项）
 * 应用只按条数判断有无广告，不读取其中字段
 */
public class HiYoADBean {
}
