/*
 * Callback contract through which the event history list hands user actions to its host: playing
 * or sharing a video event, opening an image full screen, and downloading then sharing events by
 * id.
 */
package com.jalbebex.ui;

import com.jalbebex.devcomm.Device;
import com.jalbebex.framework.service.cloudclient.device.pojo.response.EventResponse;

import java.util.List;

public interface IEventHistoryActionCallBack {
     void onPlayVideo(EventVideo video, EventResponse response, Device device);
     void shareVideoEvent(EventVideo video, Device device);
     void onLoadFullScreenImage(EventImage image, EventResponse response);
     void downloadAndShareEvent(List<String> eventIds, String urlToEvent, int position, int isImg, Device device);
}
