/*
 * Records one outcome per channel of distributing or cancelling a retail price list: a success
 * flag, a message and the channel object. The no-argument constructor leaves status false and both
 * references null, while the two-argument one leaves branch null until setBranch runs.
 */
package kd.occ.ocdpm.common.retailprice.vo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 零售价目表分配或取消分配到一个渠道的结果
 */
public class DistributeOpResult {
    private boolean status;
    private String opMessage;
    private DynamicObject branch;

    public DistributeOpResult() {
    }

    public DistributeOpResult(boolean status, String opMessage) {
        this.status = status;
        this.opMessage = opMessage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getOpMessage() {
        return opMessage;
    }

    public void setOpMessage(String opMessage) {
        this.opMessage = opMessage;
    }

    public DynamicObject getBranch() {
        return branch;
    }

    public void setBranch(DynamicObject branch) {
        this.branch = branch;
    }
}
