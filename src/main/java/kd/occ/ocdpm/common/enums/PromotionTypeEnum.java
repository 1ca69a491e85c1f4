/*
 * Codes a condition as "A" for quantity or "B" for amount; the example uses amount.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销条件：按数量或按金额
 */
public enum PromotionTypeEnum {
    qty("A"),
    amount("B");

    private final String value;

    PromotionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
