/*
 * Maps four promotion strategies to the long IDs 1 through 4, read back with getValue; no lookup
 * from an ID back to a constant exists here.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销策略，取值为策略ID
 */
public enum PromStrategyEnums {
    /**
     * 指定赠品
     */
    appointGift(1L),
    /**
     * 单价折扣金额
     */
    pricediscountAmount(2L),
    /**
     * 促销价
     */
    promotionPrice(3L),
    /**
     * 本品赠送
     */
    thisGift(4L);

    private final long value;

    PromStrategyEnums(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
