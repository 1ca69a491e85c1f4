/*
 * Gives the all-groups type the long ID 1, read through getTypeBetGroupId.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 组间类型
 */
public enum TypeBetGroupEnum {
    /**
     * 全部组
     */
    all(1L);

    private final long typeBetGroupId;

    TypeBetGroupEnum(long typeBetGroupId) {
        this.typeBetGroupId = typeBetGroupId;
    }

    public long getTypeBetGroupId() {
        return typeBetGroupId;
    }
}
