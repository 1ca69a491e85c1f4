/*
 * Codes a main row as "A" and a gift row as "B", the values kept in rowtype.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销政策明细的行类型 rowtype：主行或赠品行
 */
public enum PromotionRowTypeEnum {
    mainRow("A"),
    giftRow("B");

    private final String value;

    PromotionRowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
