package com.jalbebex.framework.service.cloudclient.currency.pojo.response;

import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

/**
 * The reply of the currency exchange service for a plan's price.
 */
public class CurrencyExchangeDetails extends HubbleResponse {
}
