/*
 * Holds the single link code "A" for the supply chain link, which the example writes into a rule's
 * promlink.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销环节：促销规则、促销类型的 promlink 取值
 */
public enum PromoteLinkEnum {
    /**
     * 供应链环节：按商品/物料取数
     */
    SCM("A");

    private final String value;

    PromoteLinkEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
