package com.mibelor.multiaid.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 优惠券。ticketType: 1 折扣券（ticketDiscount 折），2 定额券（fixedPrice），3 满减券（满 fullPrice 减
 * reducePrice），4 不可用。只能用于 orderIdList 中的套餐。
 */
public class Ticket implements Parcelable {
    /**
     * 一元抢购得到的券：定额 1 元的券，解析券列表时登记（MyTicketActivity.parseTicketResponse）
     */
    public static final Set<String> oneYuanTicketIds = new HashSet<>();

    private String ticketId;
    private int ticketType;
    private int ticketDiscount;
    private float fullPrice;
    private float reducePrice;
    private float fixedPrice;
    private int experienceDays;
    private String orderType;
    private long ticketStartTime;
    private long ticketEndTime;
    private String ticketText;
    private String rid;
    private List<String> orderIdList = new ArrayList<>();
    private boolean canUse;

    public static boolean isOneYuanTicket(String ticketId) {
        return oneYuanTicketIds.contains(ticketId);
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getTicketType() {
        return ticketType;
    }

    public int getTicketDiscount() {
        return ticketDiscount;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public String getOrderType() {
        return orderType;
    }

    public long getTicketStartTime() {
        return ticketStartTime;
    }

    public long getTicketEndTime() {
        return ticketEndTime;
    }

    public String getTicketText() {
        return ticketText;
    }

    public String getRid() {
        return rid;
    }

    public List<String> getOrderIdList() {
        return orderIdList;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    @Override
    public String toString() {
        return "Ticket{id=" + ticketId + ", type=" + ticketType + ", canUse=" + canUse + ", orders=" + orderIdList + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketId);
        dest.writeInt(ticketType);
        dest.writeInt(ticketDiscount);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeFloat(fixedPrice);
        dest.writeInt(experienceDays);
        dest.writeString(orderType);
        dest.writeLong(ticketStartTime);
        dest.writeLong(ticketEndTime);
        dest.writeString(ticketText);
        dest.writeString(rid);
        dest.writeStringList(orderIdList);
        dest.writeInt(canUse ? 1 : 0);
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            Ticket ticket = new Ticket();
            ticket.ticketId = in.readString();
            ticket.ticketType = in.readInt();
            ticket.ticketDiscount = in.readInt();
            ticket.fullPrice = in.readFloat();
            ticket.reducePrice = in.readFloat();
            ticket.fixedPrice = in.readFloat();
            ticket.experienceDays = in.readInt();
            ticket.orderType = in.readString();
            ticket.ticketStartTime = in.readLong();
            ticket.ticketEndTime = in.readLong();
            ticket.ticketText = in.readString();
            ticket.rid = in.readString();
            in.readStringList(ticket.orderIdList);
            ticket.canUse = in.readInt() == 1;
            return ticket;
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
