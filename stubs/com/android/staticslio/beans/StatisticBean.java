package com.android.staticslio.beans;

import java.util.Arrays;

/**
 * Stand-in for the statistics SDK's event record: an event id, three primary keys, ten counters,
 * two numbers and two texts. An event with neither an id nor a first primary key names nothing
 * and is forbidden (not sent).
 */
public class StatisticBean {

    public String description;
    public int id;
    public int priKey1;
    public int priKey2;
    public int priKey3;
    public final int[] intKeys = new int[10];
    public long longKey1;
    public long longKey2;
    public String stringKey1;
    public String stringKey2;

    public boolean isForbid() {
        return id == 0 && priKey1 == 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public void setIntKey0(int value) {
        intKeys[0] = value;
    }

    public void setIntKey1(int value) {
        intKeys[1] = value;
    }

    public void setIntKey2(int value) {
        intKeys[2] = value;
    }

    public void setIntKey3(int value) {
        intKeys[3] = value;
    }

    public void setIntKey4(int value) {
        intKeys[4] = value;
    }

    public void setIntKey5(int value) {
        intKeys[5] = value;
    }

    public void setIntKey6(int value) {
        intKeys[6] = value;
    }

    public void setIntKey7(int value) {
        intKeys[7] = value;
    }

    public void setIntKey8(int value) {
        intKeys[8] = value;
    }

    public void setIntKey9(int value) {
        intKeys[9] = value;
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    @Override
    public String toString() {
        return "id=" + id + " pri=" + priKey1 + "/" + priKey2 + "/" + priKey3 + " int=" + Arrays.toString(intKeys)
                + " long=" + longKey1 + "/" + longKey2 + " str=" + stringKey1 + "/" + stringKey2 + " " + description;
    }
}
