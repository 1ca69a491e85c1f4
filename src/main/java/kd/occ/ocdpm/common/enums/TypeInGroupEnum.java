/*
 * Gives the by-detail-quantity type the long ID 1, read through getTypeInGroupId.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 组内类型
 */
public enum TypeInGroupEnum {
    /**
     * 按明细数量
     */
    detailqty(1L);

    private final long typeInGroupId;

    TypeInGroupEnum(long typeInGroupId) {
        this.typeInGroupId = typeInGroupId;
    }

    public long getTypeInGroupId() {
        return typeInGroupId;
    }
}
