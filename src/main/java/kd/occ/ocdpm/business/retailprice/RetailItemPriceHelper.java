/*
 * Copies a headquarters retail price list to selected channels, and removes those copies again.
 * distributeItemPriceToBranches loads the source list and the channels. For each channel it checks
 * the currency, the items in the channel's sale content and their overlap with the price list's
 * barcodes. It then saves a per-channel list built by buildNewRetailPrice and marks the range
 * entries of channels whose save succeeded as distributed. cancelDistribute finds copies by
 * channel and sourcebillid, deletes those not in status C and clears the same flag. The query
 * helpers split the source's range entries by that flag.
 */
package kd.occ.ocdpm.business.retailprice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocdpm.common.retailprice.vo.DistributeOpResult;
import kd.occ.ocdpm.common.util.CommonUtil;

/**
 * 零售价目表下发到分销渠道工具类
 */
public class RetailItemPriceHelper {
    //价格类型
    private static String[] PRICE_TYPES = new String[]{"rpcheckbox", "fpcheckbox", "upcheckbox", "mpcheckbox",
            "spcheckbox", "p1checkbox", "p2checkbox", "p3checkbox", "p4checkbox", "p5checkbox"};
    /**
     * Field key of the channel's display name, used in result messages and log lines.
     */
    private static final String NAME = "name";
    /**
     * Operation key passed to executeOperate, so each channel copy is saved through the entity's
     * save operation and its result is reported back.
     */
    private static final String OP_SAVE = "save";

    private static Log logger = LogFactory.getLog(RetailItemPriceHelper.class);

    /**
     * 分配零售价目表到分销渠道中
     *
     * @param pkValue    零售价目表pkId
     * @param branchList 渠道列表-Object pkId
     */
    public static List<DistributeOpResult> distributeItemPriceToBranches(Object pkValue, List<Object> branchList) {
        // Holds one result per loaded channel, or a single failure entry when the input checks
        // below fail.
        List<DistributeOpResult> resultList = new ArrayList<>(16);
        // A null or empty channel list gives one failure result, and nothing is loaded or saved.
        if (branchList == null || branchList.size() == 0) {
            resultList.add(new DistributeOpResult(false, ResManager.loadKDString("分配渠道数据有误，请检查是否已选择了分配渠道。", "RetailItemPriceHelper_0", "occ-ocdpm-business", new Object[0])));
            return resultList;
        }
        //加载零售价目表
        DynamicObject distributeObj = BusinessDataServiceHelper.loadSingleFromCache(pkValue, "ocdpm_retailpricelist");
        // The source is read through the cache; a null means the price list no longer exists, and
        // the method stops with one failure result.
        if (distributeObj == null) {
            resultList.add(new DistributeOpResult(false, ResManager.loadKDString("价目表数据有误，请检查是否已被删除。", "RetailItemPriceHelper_1", "occ-ocdpm-business", new Object[0])));
            return resultList;
        }

        if (resultList.size() > 0) {
            return resultList;
        }
        // Increases once per channel whatever the outcome, so it equals the channel's 1-based
        // position in the loaded array; the third channel gets 3, which buildNewRetailPrice puts
        // into its error messages.
        int seq = 1;
        // Primary keys of channels whose copy was saved; only these get hasdistributed set on the
        // source list afterwards.
        List<Object> successBranches = new ArrayList<>(branchList.size());
        DynamicObject mdrCustomer = null;
        DistributeOpResult result = null;
        //渠道
        IDataEntityType dataEntityType = BusinessDataServiceHelper.newDynamicObject("ocdbd_channel").getDataEntityType();
        // The channel entity type is taken from a new empty object so the channels can be loaded
        // in one batch by primary key; one result is produced per returned object.
        DynamicObject[] mdrCustomers = BusinessDataServiceHelper.load(branchList.toArray(), dataEntityType);
        for (int i = 0; i < mdrCustomers.length; i++) {
            // A fresh result object for each channel keeps messages from one iteration out of the
            // next.
            result = new DistributeOpResult();
            mdrCustomer = mdrCustomers[i];
            //判断结算币别是否一致
            if (!mdrCustomer.getDynamicObject("currency").getPkValue().equals(distributeObj.getDynamicObject("currency").getPkValue())) {
                // A channel whose currency primary key differs from the source list's is skipped
                // without building anything.
                result.setStatus(false);
                result.setOpMessage(String.format(ResManager.loadKDString("%s渠道结算币别与总部币别不一致，无法分配。", "RetailItemPriceHelper_13", "occ-ocdpm-business", new Object[0]), mdrCustomer.getString(NAME)));
            } else {
                //查询经营目录下所有商品
                DynamicObjectCollection mdrItems = getSaleContent(mdrCustomer);
                // getSaleContent returns the rows of the channel's sale content; none means there
                // is nothing the price list could apply to.
                if (mdrItems.size() == 0) {
                    result.setStatus(false);
                    result.setOpMessage(String.format(ResManager.loadKDString("门店%s经营目录下无商品，分配失败", "RetailItemPriceHelper_14", "occ-ocdpm-business", new Object[0]), mdrCustomer.get(NAME)));
                } else {
                    //交集商品
                    Set<Object> retain = getRetain(mdrItems, distributeObj);
                    // An empty intersection means none of the price list's barcodes are sold by
                    // this channel; for example, channel barcodes {A,B} and list barcodes {C} fail
                    // here.
                    if (retain.size() == 0) {
                        result.setStatus(false);
                        result.setOpMessage(String.format(ResManager.loadKDString("当前门店%s：总部价目表中的商品不在商品经营目录中，分配失败", "RetailItemPriceHelper_15", "occ-ocdpm-business", new Object[0]), mdrCustomer.get(NAME)));
                    } else {
                        // Only KDBizException is caught, which buildNewRetailPrice throws when the
                        // channel or its sale org is missing; any other exception ends the loop
                        // before the flag update runs.
                        try {
                            //构建新的价目表
                            DynamicObject newRetailPrice = buildNewRetailPrice(distributeObj, mdrCustomer, seq);
                            OperationResult saveOperation = OperationServiceHelper.executeOperate(OP_SAVE, "ocdpm_retailpricelist",
                                    new DynamicObject[]{newRetailPrice}, OperateOption.create());
                            // Only a non-null, unsuccessful result counts as failure; a null
                            // result falls through to the success branch.
                            if (saveOperation != null && !saveOperation.isSuccess()) {
                                result.setStatus(false);
                                result.setOpMessage(saveOperation.getMessage());
                            } else {
                                // Recording the primary key here ties the later hasdistributed
                                // update only to channels whose copy was saved.
                                successBranches.add(mdrCustomer.getPkValue());
                                result.setStatus(true);
                                result.setOpMessage(String.format(ResManager.loadKDString("%s 渠道价目表分配成功", "RetailItemPriceHelper_16", "occ-ocdpm-business", new Object[0]), mdrCustomer.get(NAME)));
                            }
                        } catch (KDBizException exception) {
                            logger.error("门店价目表保存失败", exception);
                            // Replaces the result object with a failed one carrying the
                            // exception's message.
                            result = new DistributeOpResult(false, exception.getMessage());
                        }

                    }
                }
            }
            seq++;
            // Every loaded channel adds exactly one result, whether it failed or succeeded.
            resultList.add(result);
        }
        //修改源单上分配状态为true
        updateHasdistributedToSourceBill(distributeObj, successBranches, true);
        return resultList;
    }


    /**
     * 分配后更新零售价目表分配状态
     *
     * @param retailPrice    源零售价目表
     * @param branches       需更新状态的渠道pkId
     * @param hasdistributed 分配状态
     */
    private static void updateHasdistributedToSourceBill(DynamicObject retailPrice, List<Object> branches, boolean hasdistributed) {
        // When the source is null or CommonUtil.listIsEmpty reports the list empty, nothing is
        // written, so a run with no successful channel leaves the source unchanged.
        if (retailPrice == null || CommonUtil.listIsEmpty(branches)) return;
        DynamicObjectCollection useRangeEntity = retailPrice.getDynamicObjectCollection("treeentryentity");
        // Range entries without a branch are skipped; contains relies on equals, so the given keys
        // must have the same type as the branch primary keys.
        for (DynamicObject useRange : useRangeEntity) {
            DynamicObject branch = useRange.getDynamicObject("branch");
            if (branch != null && branches.contains(branch.getPkValue())) {
                useRange.set("hasdistributed", hasdistributed);
            }
        }
        // Writes the whole in-memory source object back, including the changed flags.
        SaveServiceHelper.update(new DynamicObject[]{retailPrice});
    }

    /**
     * 构建新的零售价目表
     *
     * @param dtRetailPrice 零售价目表
     * @param customer      渠道
     * @param seq           分录序号
     * @throws KDBizException 渠道或其组织缺失时
     */
    private static DynamicObject buildNewRetailPrice(DynamicObject dtRetailPrice, DynamicObject customer, int seq) throws KDBizException {
        // seq only makes the error message point at the channel's position in the batch.
        if (customer == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("第%d行渠道找不到对应渠道信息，分配价目表失败。", "RetailItemPriceHelper_19", "occ-ocdpm-business", new Object[0]), seq));
        }
        logger.info("渠道" + customer.getString(NAME) + "构建价目表开始" + new Date());
        // The channel's sale org becomes both the copy's org and the applyorg of its single range
        // entry; without it the copy is refused.
        DynamicObject bizGroup = customer.getDynamicObject("saleorg");
        if (bizGroup == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("第%d行渠道对应组织有误，分配价目表失败。", "RetailItemPriceHelper_20", "occ-ocdpm-business", new Object[0]), seq));
        }
        //新建零售价目表
        DynamicObject newRetailPrice = BusinessDataServiceHelper.newDynamicObject("ocdpm_retailpricelist");
        // sourcebillid links the copy to its source, and cancelDistribute uses it to find copies
        // to delete.
        newRetailPrice.set("sourcebillno", dtRetailPrice.getString("billno"));
        newRetailPrice.set("sourcebillid", dtRetailPrice.getPkValue());
        newRetailPrice.set("department", dtRetailPrice.getDynamicObject("department"));
        newRetailPrice.set("org", bizGroup);
        newRetailPrice.set("channel", customer);
        newRetailPrice.set("effectdate", dtRetailPrice.getDate("effectdate"));
        newRetailPrice.set("invaliddate", dtRetailPrice.getDate("invaliddate"));
        newRetailPrice.set("currency", dtRetailPrice.getDynamicObject("currency"));
        newRetailPrice.set("istax", dtRetailPrice.getBoolean("istax"));
        newRetailPrice.set("useterminal", dtRetailPrice.getString("useterminal"));
        newRetailPrice.set("enable", dtRetailPrice.getString("enable"));
        // Copies start in status B; cancelDistribute deletes any copy whose status is not C.
        newRetailPrice.set("billstatus", "B");
        newRetailPrice.set("comment", dtRetailPrice.getString("comment"));
        // Marks the record as a distributed copy that cannot itself be distributed further.
        newRetailPrice.set("isdistributed", Boolean.TRUE);
        newRetailPrice.set("candistribute", Boolean.FALSE);
        // getBranchBillType is called once per channel, so each copy triggers its own bill type
        // load.
        newRetailPrice.set("billtype", getBranchBillType());
        newRetailPrice.set("isstore", dtRetailPrice.getBoolean("isstore"));
        newRetailPrice.set("isonlinestore", dtRetailPrice.getBoolean("isonlinestore"));
        newRetailPrice.set("isonlinemarket", dtRetailPrice.getBoolean("isonlinemarket"));
        newRetailPrice.set("creator", dtRetailPrice.getDynamicObject("creator"));
        //创建时间
        newRetailPrice.set("createtime", TimeServiceHelper.now());
        newRetailPrice.set("controltype", "B");
        //装配适用范围
        DynamicObjectCollection useRangeList = new DynamicObjectCollection();
        DynamicObjectCollection rangeList = dtRetailPrice.getDynamicObjectCollection("treeentryentity");
        DynamicObject useRange = new DynamicObject(rangeList.getDynamicObjectType());
        useRange.set("applyorg", bizGroup);
        useRange.set("branch", customer);
        useRange.set("priceenable", Boolean.FALSE);
        useRange.set("hasdistributed", Boolean.TRUE);
        useRange.set("seq", 1);
        useRangeList.add(useRange);
        newRetailPrice.set("treeentryentity", useRangeList);
        //复制价格类型选项
        for (String priceType : PRICE_TYPES) {
            newRetailPrice.set(priceType, dtRetailPrice.get(priceType));
        }
        logger.info("渠道" + customer.getString(NAME) + "构建价目表结束————>" + new Date());
        return newRetailPrice;
    }


    /**
     * 查询源单分配门店所有数据
     */
    public static DynamicObject getAllBranchList(Object pkValue) {
        // Loads the full source list directly rather than from the cache used when distributing.
        return BusinessDataServiceHelper.loadSingle(pkValue, "ocdpm_retailpricelist");
    }

    /**
     * 获取源单分配门店中已分配门店列表
     */
    public static List<DynamicObject> getDistributedBranchList(Object pkValue) {
        DynamicObject retailPrice = getAllBranchList(pkValue);
        // A missing source gives an empty list instead of null.
        if (retailPrice == null) return new ArrayList<>();
        DynamicObjectCollection list = retailPrice.getDynamicObjectCollection("treeentryentity");
        // Keeps only range entries whose hasdistributed flag is true.
        return list.stream().filter(s -> s.getBoolean("hasdistributed")).collect(Collectors.toList());
    }

    /**
     * 获取源单分配门店中未分配门店列表
     */
    public static List<DynamicObject> getNotDistributedBranchList(Object pkValue) {
        DynamicObject retailPrice = getAllBranchList(pkValue);
        if (retailPrice == null) return new ArrayList<>();
        DynamicObjectCollection list = retailPrice.getDynamicObjectCollection("treeentryentity");
        // The opposite filter to getDistributedBranchList: entries whose flag is false.
        return list.stream().filter(s -> !s.getBoolean("hasdistributed")).collect(Collectors.toList());
    }


    /**
     * 取消分配
     */
    public static List<DistributeOpResult> cancelDistribute(List<Object> branches, Object sourceBillId) {
        // Unlike distributing, an empty channel list raises an exception instead of returning a
        // result.
        if (branches == null || branches.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("分配门店列表为空，请重新选择后再操作", "RetailItemPriceHelper_10", "occ-ocdpm-business", new Object[0]));
        }
        //零售价目表
        DynamicObject distributeObj = BusinessDataServiceHelper.loadSingle(sourceBillId, "ocdpm_retailpricelist");
        // Holds one result per matching copy found, not per channel passed in.
        List<DistributeOpResult> unassignResults = new ArrayList<>(branches.size());
        // Matches copies made from this source for the given channels; only id, channel and
        // billstatus are loaded, which is all the loop reads.
        QFilter filter = new QFilter("channel", "in", branches);
        filter.and("sourcebillid", "=", sourceBillId);
        StringBuilder selectedProperties = new StringBuilder("id");
        selectedProperties.append(',').append("channel");
        selectedProperties.append(',').append("billstatus");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("ocdpm_retailpricelist",
                selectedProperties.toString(), new QFilter[]{filter});
        // Copies in this status are refused; all other statuses are deleted.
        String status = "C";
        String billStatus = null;
        List<Object> unAuditIds = new ArrayList<>(branches.size());
        // One result object is filled per copy and replaced after it is added.
        DistributeOpResult result = new DistributeOpResult();
        DynamicObject branch = null;
        List<Object> assignBranches = new ArrayList<>(branches.size());

        for (DynamicObject dynamicObj : dynamicObjects) {
            branch = dynamicObj.getDynamicObject("channel");
            String branchName = branch.getString("name");
            billStatus = dynamicObj.getString("billstatus");
            result.setBranch(branch);
            // A refused copy keeps its result status unset and gets only a message, and its
            // channel's flag stays as it is.
            if (status.equals(billStatus)) {
                result.setOpMessage(String.format(ResManager.loadKDString("%s价目表已审核，不允许取消分配，可先进行反审核，再取消分配。", "RetailItemPriceHelper_17", "occ-ocdpm-business", new Object[0]), branchName));
            } else {
                //取消分配成功
                result.setStatus(true);
                result.setOpMessage(String.format(ResManager.loadKDString("%s价目表取消分配成功。", "RetailItemPriceHelper_18", "occ-ocdpm-business", new Object[0]), branchName));
                // The copy's id is queued for deletion and its channel for clearing the flag.
                unAuditIds.add(dynamicObj.getPkValue());
                assignBranches.add(branch.getPkValue());
            }
            unassignResults.add(result);
            result = new DistributeOpResult();
        }
        // Deletion and the flag update run only when at least one copy may be removed; a null
        // source is ignored by updateHasdistributedToSourceBill.
        if (unAuditIds.size() > 0) {
            filter = new QFilter("id", "in", unAuditIds);
            DeleteServiceHelper.delete("ocdpm_retailpricelist", new QFilter[]{filter});
            //修改零售价目表中已分配状态为false
            updateHasdistributedToSourceBill(distributeObj, assignBranches, false);
        }

        return unassignResults;
    }


    /**
     * 获取分销下发的单据类型
     */
    public static DynamicObject getBranchBillType() {
        // Loads the bill type given to every distributed copy by its fixed primary key.
        return BusinessDataServiceHelper.loadSingle("1041388752234404864", "bos_billtype");
    }


    /**
     * 获取交集商品
     */
    public static Set<Object> getRetain(DynamicObjectCollection mdrItems, DynamicObject distributeObj) {
        // Channel barcode keys; the same set is changed by retainAll and returned.
        Set<Object> mdrItemIds = new HashSet<>(mdrItems.size());
        Set<Object> priceDetailItemIds = new HashSet<>(mdrItems.size());
        //收集门店商品经营目录中的条码
        mdrItems.stream().forEach(e -> {
            // Reads the barcodeid.Id column selected by getSaleContent's query.
            mdrItemIds.add(e.get("barcodeid.Id"));
        });

        //收集价目表明细中的条码
        DynamicObjectCollection priceDetails = distributeObj.getDynamicObjectCollection("pricedetailentity");
        priceDetails.stream().forEach(e -> {
            // Reads the primary key of each price detail's barcode.
            priceDetailItemIds.add(e.getDynamicObject("barcode").getPkValue());
        });
        //获取交集
        mdrItemIds.retainAll(priceDetailItemIds);
        return mdrItemIds;
    }


    /**
     * 获取门店商品经营目录下所有商品
     */
    public static DynamicObjectCollection getSaleContent(DynamicObject mdrCustomer) {
        // Selects the sale-content rows whose customer is this channel; the barcodeid.Id field
        // listed here is the one getRetain reads.
        QFilter filter = new QFilter("customer.id", "=", mdrCustomer.getPkValue());
        String selectFields = "Id,itemid.Id,barcodeid.Id";
        return QueryServiceHelper.query("ocdbd_itemsale_content", selectFields, new QFilter[]{filter});
    }


}
