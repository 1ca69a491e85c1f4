/*
 * Gathers what one promotion calculation works on: the policy entry row, the detail rows taking
 * part, the condition, the precision and the compare total, plus policy references, gifts and
 * cycle flags. paramList and giftList start as empty lists, but their setters store whatever they
 * are given, null included. The example fills only mainItem, paramList, proCondition, tatalCompare
 * and precision before asking for a fixed-discount split.
 */
package kd.occ.ocdpm.common.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.entity.PromotionDetailParams;

/**
 * 促销计算对象
 */
public class CalculateInfoVo {
    /**
     * 促销政策明细主行
     */
    private DynamicObject mainItem;
    /**
     * 参与计算的明细
     */
    private List<PromotionDetailParams> paramList = new ArrayList<>();
    /**
     * 促销条件
     */
    private String proCondition;
    /**
     * 精度
     */
    private int precision;
    /**
     * 分摊比较总量
     */
    private BigDecimal tatalCompare;
    /**
     * 促销政策编码
     */
    private String policyNo;
    /**
     * 促销政策ID
     */
    private long policyId;
    /**
     * 最低倍率
     */
    private BigDecimal minMultiple;
    /**
     * 赠品行
     */
    private List<DynamicObject> giftList = new ArrayList<>();
    /**
     * 阶梯类型
     */
    private String ladderType;
    /**
     * 促销政策
     */
    private DynamicObject promotePolicy;
    /**
     * 循环计算
     */
    private boolean cycleAccount;
    /**
     * 固定折扣额循环
     */
    private boolean fixedDisctCycle;
    /**
     * 单价折扣额循环
     */
    private boolean perPriceCycle;
    /**
     * 促销价循环
     */
    private boolean proPriceCycle;
    /**
     * 指定赠品循环
     */
    private boolean thatCycleAccount;

    public DynamicObject getMainItem() {
        return mainItem;
    }

    /**
     * In the example this is an ocdpm_promotionpolicy_entry object whose fixeddisctamount of 45 is
     * the amount to share.
     */
    public void setMainItem(DynamicObject mainItem) {
        this.mainItem = mainItem;
    }

    public List<PromotionDetailParams> getParamList() {
        return paramList;
    }

    /**
     * Stores the caller's list itself; the example passes the PromotionInParam's detail list, so
     * both hold the same row objects.
     */
    public void setParamList(List<PromotionDetailParams> paramList) {
        this.paramList = paramList;
    }

    public String getProCondition() {
        return proCondition;
    }

    public void setProCondition(String proCondition) {
        this.proCondition = proCondition;
    }

    /**
     * 0 unless set; the example uses 2.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Null until set; the example fills it from calculateTotalCompare over the detail rows.
     */
    public BigDecimal getTatalCompare() {
        return tatalCompare;
    }

    public void setTatalCompare(BigDecimal tatalCompare) {
        this.tatalCompare = tatalCompare;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    /**
     * 0 unless set, while the policy number beside it stays null.
     */
    public long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(long policyId) {
        this.policyId = policyId;
    }

    /**
     * Null until set, so using it as a number needs a check first.
     */
    public BigDecimal getMinMultiple() {
        return minMultiple;
    }

    public void setMinMultiple(BigDecimal minMultiple) {
        this.minMultiple = minMultiple;
    }

    /**
     * An empty list by default, so it is null only if setGiftList stores null.
     */
    public List<DynamicObject> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<DynamicObject> giftList) {
        this.giftList = giftList;
    }

    /**
     * A string, null unless set; CalculatePromotionVo carries a field of the same name and type.
     */
    public String getLadderType() {
        return ladderType;
    }

    public void setLadderType(String ladderType) {
        this.ladderType = ladderType;
    }

    public DynamicObject getPromotePolicy() {
        return promotePolicy;
    }

    public void setPromotePolicy(DynamicObject promotePolicy) {
        this.promotePolicy = promotePolicy;
    }

    /**
     * This flag and the four other cycle flags are false unless set.
     */
    public boolean isCycleAccount() {
        return cycleAccount;
    }

    public void setCycleAccount(boolean cycleAccount) {
        this.cycleAccount = cycleAccount;
    }

    public boolean isFixedDisctCycle() {
        return fixedDisctCycle;
    }

    public void setFixedDisctCycle(boolean fixedDisctCycle) {
        this.fixedDisctCycle = fixedDisctCycle;
    }

    public boolean isPerPriceCycle() {
        return perPriceCycle;
    }

    public void setPerPriceCycle(boolean perPriceCycle) {
        this.perPriceCycle = perPriceCycle;
    }

    public boolean isProPriceCycle() {
        return proPriceCycle;
    }

    public void setProPriceCycle(boolean proPriceCycle) {
        this.proPriceCycle = proPriceCycle;
    }

    public boolean isThatCycleAccount() {
        return thatCycleAccount;
    }

    public void setThatCycleAccount(boolean thatCycleAccount) {
        this.thatCycleAccount = thatCycleAccount;
    }
}
