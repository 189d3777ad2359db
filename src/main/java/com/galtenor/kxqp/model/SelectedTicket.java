package com.galtenor.kxqp.model;

/**
 * 用户在券列表中选中的券，-1 表示没有
 */
public class SelectedTicket {
    public long ticketId = -1L;

    public SelectedTicket(long ticketId) {
        this.ticketId = ticketId;
    }
}
