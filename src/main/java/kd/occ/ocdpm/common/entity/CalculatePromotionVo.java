/*
 * Holds one policy's header values together with its detail rows for a single group and ladder,
 * split into main rows and gift rows. It also holds lists of main-row classes, item ids and
 * exception items. No list field has an initial value, so every list getter returns null until its
 * setter runs, unlike CalculateInfoVo's lists. Lists are stored as given, not copied.
 */
package kd.occ.ocdpm.common.entity;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 促销计算策略：每个促销政策的每个促销组与阶梯一个
 */
public class CalculatePromotionVo {
    /**
     * 币别
     */
    private long currencyId;
    /**
     * 促销政策编码
     */
    private String policyNo;
    /**
     * 促销政策ID
     */
    private long policyId;
    /**
     * 优先级
     */
    private long priority;
    /**
     * 促销对象
     */
    private long promoteObjId;
    /**
     * 是否按商品计算，否则按物料
     */
    private boolean item;
    /**
     * 促销环节
     */
    private String promoteLinked;
    /**
     * 阶梯类型
     */
    private String ladderType;
    /**
     * 促销条件
     */
    private String proCondition;
    /**
     * 促销政策
     */
    private DynamicObject promotionPolicy;
    /**
     * 组优先级
     */
    private long groupPrioritydetail;
    /**
     * 该组该阶梯的明细行
     */
    private List<DynamicObject> promotionDetailList;
    /**
     * 主行分类
     */
    private List<Long> mainClassIdList;
    /**
     * 主行商品/物料
     */
    private List<Long> mainItemIdList;
    /**
     * 主行商品/物料与辅助属性
     */
    private List<String> mainItemAuxList;
    /**
     * 主行
     */
    private List<DynamicObject> mainList;
    /**
     * 赠品行
     */
    private List<DynamicObject> giftList;
    /**
     * 例外商品/物料
     */
    private List<Long> exceptionList;
    /**
     * 例外商品/物料与辅助属性
     */
    private List<String> exceptionAuxptyList;

    /**
     * A long like PromotionInParam's currencyId, and 0 unless set.
     */
    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(long policyId) {
        this.policyId = policyId;
    }

    /**
     * 0 unless set, the same as groupPrioritydetail.
     */
    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public long getPromoteObjId() {
        return promoteObjId;
    }

    public void setPromoteObjId(long promoteObjId) {
        this.promoteObjId = promoteObjId;
    }

    /**
     * False unless set, so a new object counts as material-based.
     */
    public boolean isItem() {
        return item;
    }

    public void setItem(boolean item) {
        this.item = item;
    }

    /**
     * A string code; "A", the value of PromoteLinkEnum.SCM, is the only code defined here.
     */
    public String getPromoteLinked() {
        return promoteLinked;
    }

    public void setPromoteLinked(String promoteLinked) {
        this.promoteLinked = promoteLinked;
    }

    public String getLadderType() {
        return ladderType;
    }

    public void setLadderType(String ladderType) {
        this.ladderType = ladderType;
    }

    /**
     * A string code using PromotionTypeEnum's values, "A" for quantity or "B" for amount.
     */
    public String getProCondition() {
        return proCondition;
    }

    public void setProCondition(String proCondition) {
        this.proCondition = proCondition;
    }

    public DynamicObject getPromotionPolicy() {
        return promotionPolicy;
    }

    public void setPromotionPolicy(DynamicObject promotionPolicy) {
        this.promotionPolicy = promotionPolicy;
    }

    /**
     * 0 unless set, a long like the policy priority.
     */
    public long getGroupPrioritydetail() {
        return groupPrioritydetail;
    }

    public void setGroupPrioritydetail(long groupPrioritydetail) {
        this.groupPrioritydetail = groupPrioritydetail;
    }

    /**
     * Null until set; it holds the detail rows of this one group and ladder only.
     */
    public List<DynamicObject> getPromotionDetailList() {
        return promotionDetailList;
    }

    public void setPromotionDetailList(List<DynamicObject> promotionDetailList) {
        this.promotionDetailList = promotionDetailList;
    }

    public List<Long> getMainClassIdList() {
        return mainClassIdList;
    }

    public void setMainClassIdList(List<Long> mainClassIdList) {
        this.mainClassIdList = mainClassIdList;
    }

    /**
     * Null until set; depending on isItem, the ids are items or materials.
     */
    public List<Long> getMainItemIdList() {
        return mainItemIdList;
    }

    public void setMainItemIdList(List<Long> mainItemIdList) {
        this.mainItemIdList = mainItemIdList;
    }

    /**
     * Each string pairs an item or material with an auxiliary property, and its format comes from
     * whoever fills the list, so lookups must build keys the same way.
     */
    public List<String> getMainItemAuxList() {
        return mainItemAuxList;
    }

    public void setMainItemAuxList(List<String> mainItemAuxList) {
        this.mainItemAuxList = mainItemAuxList;
    }

    /**
     * Main rows and gift rows are kept in separate lists, and each is null until set.
     */
    public List<DynamicObject> getMainList() {
        return mainList;
    }

    public void setMainList(List<DynamicObject> mainList) {
        this.mainList = mainList;
    }

    public List<DynamicObject> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<DynamicObject> giftList) {
        this.giftList = giftList;
    }

    /**
     * Null until set; unlike exceptionAuxptyList, it holds bare ids as Long.
     */
    public List<Long> getExceptionList() {
        return exceptionList;
    }

    public void setExceptionList(List<Long> exceptionList) {
        this.exceptionList = exceptionList;
    }

    /**
     * Strings that pair an id with an auxiliary property, kept apart from the bare ids in
     * exceptionList.
     */
    public List<String> getExceptionAuxptyList() {
        return exceptionAuxptyList;
    }

    public void setExceptionAuxptyList(List<String> exceptionAuxptyList) {
        this.exceptionAuxptyList = exceptionAuxptyList;
    }
}
