package com.jalbebex.framework.service.cloudclient.device.pojo.response;

/** One entry of a device's daily, weekly or monthly event summary. */
public class DeviceSummaryDetail {
}
