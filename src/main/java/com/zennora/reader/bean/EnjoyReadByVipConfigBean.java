package com.zennora.reader.bean;

public class EnjoyReadByVipConfigBean {
}
