package com.garbelix.tsh.bean;

/**
 * The ticket service's pages: the tickets home, the list, one ticket, and repayment.
 */
public enum TSHType {
    /**
     * TSHybrid.showPanel picks REPAYMENT for type "repayment" and TICKETS otherwise.
     */
    TICKETS, LIST, TICKET_DETAIL, REPAYMENT
}
