/*
 * Carries one bill row into promotion calculation and back out with its results: bill identifiers
 * and quantities go in, and then discounts, deductions, gift values and policy references are set
 * on the same object. Copies can be made by serializing and reading back. That works only while
 * every field stays serializable, including the list in linkedClassList. Unset long and int fields
 * read as 0, while unset BigDecimal, String and List fields read as null.
 */
package kd.occ.ocbase.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 促销服务明细入参与计算结果，可序列化以便深拷贝
 */
public class PromotionDetailParams implements Serializable {
    /**
     * Kept fixed, so a stream written by one build of this class reads back into another as long
     * as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 单据分录ID，JSON 键为 entryid
     */
    private long entryId;
    /**
     * 单据分录行号
     */
    private int seq;
    /**
     * 物料
     */
    private long materialId;
    /**
     * 商品
     */
    private long itemId;
    /**
     * 辅助属性
     */
    private long auxptyId;
    /**
     * 计量单位
     */
    private long unitId;
    /**
     * 购买数量，单据未给时为空
     */
    private BigDecimal qty;
    /**
     * 价税合计
     */
    private BigDecimal taxAmount;
    /**
     * 含税单价
     */
    private BigDecimal unitTaxPrice;
    /**
     * 达成值
     */
    private BigDecimal achieveScalar;
    /**
     * 折扣（百分数）
     */
    private BigDecimal discount;
    /**
     * 扣减金额
     */
    private BigDecimal deductAmount;
    /**
     * 扣减总额
     */
    private BigDecimal totalAmount;
    /**
     * 促销组号
     */
    private long groupId;
    /**
     * 促销条件
     */
    private String proCondition;
    /**
     * 促销政策编码
     */
    private String billNo;
    /**
     * 促销政策ID
     */
    private long id;
    /**
     * 行类型
     */
    private String rowType;
    /**
     * 组号
     */
    private long pgGroupNo;
    /**
     * 阶梯号
     */
    private long ladderNo;
    /**
     * 促销策略ID
     */
    private long promStrategyId;
    /**
     * 备注
     */
    private String remark;
    /**
     * 组间类型
     */
    private long typeBetGroupId;
    /**
     * 组内类型
     */
    private long typeInGroupId;
    /**
     * 赠品数量
     */
    private BigDecimal giftQty;
    /**
     * 赠品单价
     */
    private BigDecimal gexPrice;
    /**
     * 赠品总价
     */
    private BigDecimal totalGexPrice;
    /**
     * 商品/物料的分类及其所有父级分类
     */
    private List<Long> linkedClassList;

    /**
     * Reads 0 when no entry ID was set, since the field is a primitive long.
     */
    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    /**
     * An int, unlike the long ID fields; the example prints it as the row number of each split
     * result.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /**
     * Null when the bill gave no quantity, so arithmetic on it needs a null check first.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * The example's rule maps the taxAmount parameter to the bill's taxamount column, whose two
     * rows hold 60 and 30.
     */
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getUnitTaxPrice() {
        return unitTaxPrice;
    }

    public void setUnitTaxPrice(BigDecimal unitTaxPrice) {
        this.unitTaxPrice = unitTaxPrice;
    }

    public BigDecimal getAchieveScalar() {
        return achieveScalar;
    }

    public void setAchieveScalar(BigDecimal achieveScalar) {
        this.achieveScalar = achieveScalar;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Null until the calculation sets it; the example reads it from each row returned by the
     * fixed-discount split.
     */
    public BigDecimal getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(BigDecimal deductAmount) {
        this.deductAmount = deductAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * A string code; PromotionTypeEnum gives "A" for quantity and "B" for amount.
     */
    public String getProCondition() {
        return proCondition;
    }

    public void setProCondition(String proCondition) {
        this.proCondition = proCondition;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * The promotion policy's ID, separate from entryId, which identifies the bill row.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A string code; PromotionRowTypeEnum gives "A" for a main row and "B" for a gift row.
     */
    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public long getPgGroupNo() {
        return pgGroupNo;
    }

    public void setPgGroupNo(long pgGroupNo) {
        this.pgGroupNo = pgGroupNo;
    }

    public long getLadderNo() {
        return ladderNo;
    }

    public void setLadderNo(long ladderNo) {
        this.ladderNo = ladderNo;
    }

    /**
     * Held as a long, the same type as the PromStrategyEnums values 1 to 4.
     */
    public long getPromStrategyId() {
        return promStrategyId;
    }

    public void setPromStrategyId(long promStrategyId) {
        this.promStrategyId = promStrategyId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * A long, the type returned by TypeBetGroupEnum.getTypeBetGroupId, where 1 means all groups.
     */
    public long getTypeBetGroupId() {
        return typeBetGroupId;
    }

    public void setTypeBetGroupId(long typeBetGroupId) {
        this.typeBetGroupId = typeBetGroupId;
    }

    /**
     * A long, the type returned by TypeInGroupEnum.getTypeInGroupId, where 1 means by detail
     * quantity.
     */
    public long getTypeInGroupId() {
        return typeInGroupId;
    }

    public void setTypeInGroupId(long typeInGroupId) {
        this.typeInGroupId = typeInGroupId;
    }

    /**
     * Null until set, like the other gift values gexPrice and totalGexPrice.
     */
    public BigDecimal getGiftQty() {
        return giftQty;
    }

    public void setGiftQty(BigDecimal giftQty) {
        this.giftQty = giftQty;
    }

    public BigDecimal getGexPrice() {
        return gexPrice;
    }

    public void setGexPrice(BigDecimal gexPrice) {
        this.gexPrice = gexPrice;
    }

    public BigDecimal getTotalGexPrice() {
        return totalGexPrice;
    }

    public void setTotalGexPrice(BigDecimal totalGexPrice) {
        this.totalGexPrice = totalGexPrice;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this object.
     */
    public List<Long> getLinkedClassList() {
        return linkedClassList;
    }

    /**
     * Keeps the caller's list, which must be a serializable list implementation, or serializing
     * this object fails with NotSerializableException.
     */
    public void setLinkedClassList(List<Long> linkedClassList) {
        this.linkedClassList = linkedClassList;
    }
}
