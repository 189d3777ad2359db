package com.mibelor.multiaid.feedback;

import java.util.List;

/**
 * 优惠券列表接口（CommonData.MY_TICKET_URL）的应答
 */
public class TicketResponse {
    private List<Ticket> ticketList;
    private long serverCurrentTime;

    public List<Ticket> getTicketList() {
        return ticketList;
    }

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    @Override
    public String toString() {
        return "TicketResponse{ticketList=" + ticketList + ", serverCurrentTime=" + serverCurrentTime + "}";
    }
}
