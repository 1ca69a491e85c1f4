/*
 * Header of a promotion request: the org, channels, customer, currency and check date of one bill,
 * plus its detail rows. The example's rule uses the names saleOrgId, customerId, currencyId and
 * inspectionDate for its header parameters, the same names as the properties here.
 */
package kd.occ.ocdpm.common.entity;

import java.util.Date;
import java.util.List;
import kd.occ.ocbase.common.entity.PromotionDetailParams;

/**
 * 促销服务入参：表头，属性名即促销规则的参数名
 */
public class PromotionInParam {
    /**
     * 销售组织
     */
    private long saleOrgId;
    /**
     * 销售渠道
     */
    private long saleChannelId;
    /**
     * 客户
     */
    private long customerId;
    /**
     * 订货渠道
     */
    private long orderChannelId;
    /**
     * 结算币别
     */
    private long currencyId;
    /**
     * 促销参与校验时间
     */
    private Date inspectionDate;
    /**
     * 明细入参
     */
    private List<PromotionDetailParams> detailParams;

    /**
     * Long IDs read 0 when unset; the example prints this one with %d.
     */
    public long getSaleOrgId() {
        return saleOrgId;
    }

    public void setSaleOrgId(long saleOrgId) {
        this.saleOrgId = saleOrgId;
    }

    public long getSaleChannelId() {
        return saleChannelId;
    }

    public void setSaleChannelId(long saleChannelId) {
        this.saleChannelId = saleChannelId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getOrderChannelId() {
        return orderChannelId;
    }

    public void setOrderChannelId(long orderChannelId) {
        this.orderChannelId = orderChannelId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * Null unless set; the example's rule maps it from the bill's bizdate.
     */
    public Date getInspectionDate() {
        return inspectionDate;
    }

    public void setInspectionDate(Date inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    /**
     * Null unless set; the example calls size() on it with no check, and shares the same list with
     * CalculateInfoVo.
     */
    public List<PromotionDetailParams> getDetailParams() {
        return detailParams;
    }

    public void setDetailParams(List<PromotionDetailParams> detailParams) {
        this.detailParams = detailParams;
    }
}
