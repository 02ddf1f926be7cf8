package com.brivelor.ibb.bean;

/**
 * 睡眠详细信息（host_getSleepDetailInfo 返回的 Li 列表中的一项）
 * 应用只按条数判断有无数据，不读取其中字段
 */
public class SleepDetailBean {
}
