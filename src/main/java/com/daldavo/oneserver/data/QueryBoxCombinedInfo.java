/*
 * Combines per-size prices, total and empty deliver counts, and the operator balance in a single
 * payload. Its eight sizes use the suffixes sm and ml where BoxCount uses msmall and lmiddle, so
 * the two classes do not share field names.
 */
package com.daldavo.oneserver.data;

public class QueryBoxCombinedInfo extends ResponseData {
    public float price_xxsmall;
    public float price_xsmall;
    public float price_small;
    public float price_sm;
    public float price_middle;
    public float price_ml;
    public float price_large;
    public float price_xlarge;

    public int total_count_deliver_xxsmall;
    public int total_count_deliver_xsmall;
    public int total_count_deliver_small;
    public int total_count_deliver_sm;
    public int total_count_deliver_middle;
    public int total_count_deliver_ml;
    public int total_count_deliver_large;
    public int total_count_deliver_xlarge;

    public int empty_count_deliver_xxsmall;
    public int empty_count_deliver_xsmall;
    public int empty_count_deliver_small;
    public int empty_count_deliver_sm;
    public int empty_count_deliver_middle;
    public int empty_count_deliver_ml;
    public int empty_count_deliver_large;
    public int empty_count_deliver_xlarge;

    /**
     * A float, the same type as OperatorBalance.balance.
     */
    public float operator_balance;
}
