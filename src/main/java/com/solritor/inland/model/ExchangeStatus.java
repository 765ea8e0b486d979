package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * Holds only the exchangeStatus int that ExchangeRecord also carries.
 */
public class ExchangeStatus {
    @c(a = "exchangeStatus")
    public int exchangeStatus;
}
