/*
 * Builds the promotion service's input object from a promotion rule and one bill, and separately
 * checks that input before the service is called. The public build method reads the rule's mapping
 * entries to find which bill fields and entry collections to load. It then loads the bill by id
 * and picks the entry collection that feeds the detail lines. Rows matching the rule's entry
 * filter are dropped, and the header fields and each remaining row are turned into JSON, which
 * fastjson binds to PromotionInParam and PromotionDetailParams. The public check gathers every
 * missing required value into one message and throws a single business exception.
 */
package kd.occ.ocdpm.business.promotion;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocdpm.common.entity.PromotionInParam;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;
import kd.occ.ocdpm.common.util.FilterConditionUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 用途：促销服务入参数据封装
 */
public class PromotionParamHelper {
    /**
     *  构造商品/物料分录的固定字段ID
     */
    private static final long materialInId = 1104405340751064075L;
    /**
     *  构造项目分录的固定字段ID
     */
    private static final long itemInId = 1104405340751064076L;

    /**
     * 构造入参
     * @param promotionRule 促销规则数据
     * @param billEntity 适用单据
     * @param pkValue 单据PkValue
     * @return PromotionInParam 入参数据
     */
    public static PromotionInParam buildPromotionRuleInputParams(DynamicObject promotionRule, String billEntity, long pkValue) {
        // Both guards run before any query, so a missing rule or bill key fails with a readable
        // business error rather than a null pointer further down.
        if (promotionRule == null) {
            throw new KDBizException(ResManager.loadKDString("构造促销微服务接口入参有误，原因是：没有匹配到促销规则。", "PromotionParamHelper_0", "occ-ocdpm-business"));
        }
        if (StringUtils.isEmpty(billEntity)){
            throw new KDBizException(ResManager.loadKDString("构造促销微服务接口入参有误，原因是：适用单据标识不允许为空。", "PromotionParamHelper_1", "occ-ocdpm-business"));
        }
        //获取促销规则的入参数据配置分录
        DynamicObjectCollection promotionRuleDetailList = promotionRule.getDynamicObjectCollection("entryentity");
        //获取查询单据需要的字段集合
        Set<String> billColNameList = getBillQueryColNameList(promotionRuleDetailList);
        //查询当前传入的单据数据
        DynamicObject sourceBillInfo = querySourceBillInfo(billEntity,billColNameList,pkValue);
        //查询业务数据、构造入参对象
        String promotionLinked = promotionRule.getString("promlink");
        // The rule's promlink value decides which mapping entry selects the detail entry
        // collection inside buildPromotionInParam.
        return buildPromotionInParam(promotionRule,sourceBillInfo,promotionRuleDetailList,promotionLinked);
    }

    /**
     * 构造入参实体
     * @param promotionRule 促销规则
     * @param sourceBillInfo 传入的单据数据
     * @param promotionRuleDetailList 促销规则的入参分录
     * @param promotionLinked 促销环节
     * @return 入参实体
     */
    private static PromotionInParam buildPromotionInParam(DynamicObject promotionRule,DynamicObject sourceBillInfo, DynamicObjectCollection promotionRuleDetailList, String promotionLinked) {
        // Both maps go from service parameter name to bill column name; paramtype "B" entries go
        // to the detail map, all others to the header map, and a repeated parameter name keeps the
        // last entry's column.
        Map<String,String> detailInParamsMap = new HashMap<>(0);
        Map<String,String> headInParamsMap = new HashMap<>(0);
        //单据的适用分录
        long combofieldId = 0L;
        // Ends up as the sourceentity of the last mapping entry whose combofield id equals the
        // constant for the current link, so if several entries match, the last one wins.
        String sourceEntity = null;
        for (DynamicObject detail : promotionRuleDetailList) {
            DynamicObject inParam = detail.getDynamicObject("combofield");
            // Entries without a combofield contribute neither a parameter mapping nor a candidate
            // source entity.
            if (inParam == null)
                continue;
            combofieldId = DynamicObjectUtils.getPkValue(inParam);
            if ("B".equalsIgnoreCase(inParam.getString("paramtype"))){
                //构造分录的入参集合
                detailInParamsMap.put(inParam.getString("param"),detail.getString("billcolname"));
            }else{
                //构造表头的入参集合
                headInParamsMap.put(inParam.getString("param"),detail.getString("billcolname"));
            }
            //SCM环节取商品/物料字段对应的适用分录，其他环节取项目字段对应的适用分录
            if (PromoteLinkEnum.SCM.getValue().equalsIgnoreCase(promotionLinked)){
                // When promlink equals the SCM enum value (ignoring case), only the material
                // constant id can choose the entry collection.
                if (materialInId==combofieldId){
                    sourceEntity=detail.getString("sourceentity");
                }
                continue;
            }else{
                // Any other link, including a null promlink, uses the item constant id instead.
                if (itemInId==combofieldId){
                    sourceEntity=detail.getString("sourceentity");
                }
            }
        }
        // Raised when no mapping entry matched the link's constant id, or when the matching entry
        // had a blank sourceentity.
        if (StringUtils.isEmpty(sourceEntity)){
            throw new KDBizException(ResManager.loadKDString("“适用单据”字段对应商品/物料设置的映射分录字段有误。","PromotionParamHelper_2","occ-ocdpm-business"));
        }
        //获取原单的明细数据
        DynamicObjectCollection sourceDetailList = getSourceDetailList(promotionRule, sourceBillInfo, sourceEntity);
        // The list is also empty when the entry filter removed every row of the bill.
        if (CollectionUtils.isEmpty(sourceDetailList)){
            throw new KDBizException(ResManager.loadKDString("入参明细对应“适用单据”的分录数据为空。","PromotionParamHelper_3","occ-ocdpm-business"));
        }
        //构建明细入参数据
        List<PromotionDetailParams> detailParamList = createPromotionDetailParams(sourceDetailList,detailInParamsMap);
        //构建表头入参数据
        PromotionInParam paramInfo = createPromotionInParam(sourceBillInfo,headInParamsMap);
        // The detail list is attached only after the header JSON has been bound, because the
        // header mapping reads header columns only.
        paramInfo.setDetailParams(detailParamList);
        return paramInfo;
    }

    /**
     * Returns the bill's rows from the chosen entry collection minus the rows whose ids satisfy
     * the rule's entry filter; the filtered ids come from a database query restricted to this
     * bill's id.
     */
    private static DynamicObjectCollection getSourceDetailList(DynamicObject promotionRule, DynamicObject sourceBillInfo, String sourceEntity) {
        DynamicObjectCollection sourceDetailList = sourceBillInfo.getDynamicObjectCollection(sourceEntity);
        //促销规则配置了分录过滤条件时，满足条件的分录不送给促销微服务
        DynamicObject sourceBill = promotionRule.getDynamicObject("billentity");
        String entryFilter = promotionRule.getString("entryfilter");
        //将字符串转为过滤条件
        QFilter cusFilter = FilterConditionUtil.translateInfoSqlFilter(sourceBill.getPkValue().toString(), entryFilter);
        QFilter sourceBillFilter = new QFilter("id","=",sourceBillInfo.getPkValue());
        // When the filter text yields no condition, the loaded entry collection is returned
        // untouched.
        if (cusFilter!=null){
            sourceBillFilter.and(cusFilter);
            DynamicObjectCollection removeList = QueryServiceHelper.query(sourceBill.getPkValue().toString(), sourceEntity+"."+"id", sourceBillFilter.toArray());
            if (CollectionUtils.isNotEmpty(removeList)){
                List<Long> ids = removeList.stream().map(row -> row.getLong((sourceEntity + "." + "id"))).collect(Collectors.toList());
                // Rows are keyed by entry primary key, keeping the first row on duplicate keys;
                // the surviving rows follow the map's iteration order, not the bill's, but each
                // row still carries its own seq.
                Map<Long, DynamicObject> sourceDetailMap = sourceDetailList.stream().collect(Collectors.toMap(d -> DynamicObjectUtils.getPkValue(d), d -> d, (k1, k2) -> k1));
                sourceDetailList = new DynamicObjectCollection();
                for (Map.Entry<Long, DynamicObject> sourceDetail : sourceDetailMap.entrySet()) {
                    // Example: rows 101, 102 and 103 with the query returning 102 leave rows 101
                    // and 103; each contains call scans the id list.
                    if (ids.contains(sourceDetail.getKey())) {
                        continue;
                    }
                    sourceDetailList.add(sourceDetail.getValue());
                }
            }
        }
        return sourceDetailList;
    }

    /**
     * 构造入参主数据
     * @param sourceBillInfo 单据数据
     * @param headInParamsMap 表头入参与单据取值字段的对应关系
     * @return PromotionInParam实体
     */
    private static PromotionInParam createPromotionInParam(DynamicObject sourceBillInfo, Map<String,String> headInParamsMap) {
        // Referenced objects are reduced to their primary key and other values are passed as they
        // are, so fastjson can bind each key to a matching PromotionInParam property.
        JSONObject inParamJson = new JSONObject();
        for (Map.Entry<String,String> entry : headInParamsMap.entrySet()) {
            String name = entry.getValue();
            // A blank column mapping is skipped, leaving that property at the bean's default,
            // which the header check may then report as missing.
            if (StringUtils.isEmpty(name))
                continue;
            Object jsonValue = sourceBillInfo.get(name);
            if ((jsonValue instanceof DynamicObject)) {
                inParamJson.put(entry.getKey(), DynamicObjectUtils.getPkValue((DynamicObject)jsonValue));
            } else {
                inParamJson.put(entry.getKey(), jsonValue);
            }
        }
        return JSONObject.toJavaObject(inParamJson, PromotionInParam.class);
    }

    /**
     * 构造入参明细
     * @param sourceDetailList 单据明细集合
     * @param detailInParamsMap 根据促销规则参数配置分录确定的分录取值字段集合
     * @return 入参明细集合
     */
    private static List<PromotionDetailParams> createPromotionDetailParams(DynamicObjectCollection sourceDetailList,Map<String,String> detailInParamsMap) {
        // Each entry row becomes one JSON object keyed by parameter name, which is then bound to a
        // PromotionDetailParams.
        List<PromotionDetailParams> paramList = new ArrayList<>(sourceDetailList.size());
        String billColName = null;
        Object jsonValue = null;
        for(DynamicObject detailValue : sourceDetailList){
            JSONObject detailJson = new JSONObject();
            for (Map.Entry<String, String> entry : detailInParamsMap.entrySet()) {
                billColName = entry.getValue();
                if (StringUtils.isEmpty(billColName)) {
                    continue;
                }
                jsonValue = detailValue.get(billColName);
                // Only references, BigDecimal, Integer and Long values are copied; strings, dates,
                // booleans and nulls are left out of the row's JSON.
                if ((jsonValue instanceof DynamicObject)) {
                    detailJson.put(entry.getKey(), DynamicObjectUtils.getPkValue((DynamicObject) jsonValue));
                } else if (jsonValue instanceof BigDecimal) {
                    // Rebuilding from the string form keeps the original scale, so for example
                    // 2.50 stays 2.50.
                    detailJson.put(entry.getKey(), new BigDecimal(jsonValue.toString()));
                } else if (jsonValue instanceof Integer) {
                    detailJson.put(entry.getKey(), Integer.parseInt(jsonValue.toString()));
                }else if (jsonValue instanceof Long) {
                    detailJson.put(entry.getKey(), Long.parseLong(jsonValue.toString()));
                }
            }
            // These keys are written after the mapped fields, so they replace any mapped parameter
            // named entryid or seq.
            detailJson.put("entryid",detailValue.getPkValue());
            detailJson.put("seq",detailValue.getInt("seq"));
            PromotionDetailParams param = JSONObject.toJavaObject(detailJson, PromotionDetailParams.class);
            // A row is skipped if fastjson returns null for it, so the list can be shorter than
            // the number of rows.
            if (param!=null){
                paramList.add(param);
            }
        }
        return paramList;
    }

    /**
     * 获取单据的取值数据集合
     * @param ruleDetailList 促销规则的数据参数分录
     * @return 单据查询字段集合
     */
    private static Set<String> getBillQueryColNameList(DynamicObjectCollection ruleDetailList){
        // Collects every non-empty querycolname, and for each distinct sourceentity E adds E, E.id
        // and E.seq; for example two entries naming E give those three columns only once.
        Set<String> billColNameList = new HashSet<>(ruleDetailList.size());
        Set<String> entityNameList = new HashSet<>(ruleDetailList.size());
        ruleDetailList.forEach(r->{
            String value1 = r.getString("querycolname");
            if (StringUtils.isNotEmpty(value1)){
                billColNameList.add(value1);
            }
            value1 = r.getString("sourceentity");
            if (StringUtils.isNotEmpty(value1)){
                entityNameList.add(value1);
            }
        });
        //使用BOS的”单据/实体.字段“格式查询单据实体分录的字段信息
        for (String value : entityNameList) {
            billColNameList.add(value);
            // Each row's id and seq must be loaded because the detail builder writes them into
            // every detail parameter.
            billColNameList.add(value + ".id");
            billColNameList.add(value + ".seq");
        }
        return billColNameList;
    }

    /**
     * 查询原单的业务数据
     * @param billEntity 适用单据
     * @param billColNameList 取值集合
     * @param pkValue 单据PkValue
     * @return 单据的业务数据
     */
    private static DynamicObject querySourceBillInfo(String billEntity, Set<String> billColNameList,Object pkValue){
        QFilter filter = new QFilter("id", "=", pkValue);
        // The set's order is arbitrary, which does not matter for a comma-joined select list.
        String selectCols = billColNameList.stream().collect(Collectors.joining(","));
        // The bill is matched on its id with only the collected columns; a null result means the
        // bill no longer exists.
        DynamicObject billInfo = BusinessDataServiceHelper.loadSingleFromCache(billEntity, selectCols, filter.toArray());
        if (billInfo==null){
            throw new KDBizException(ResManager.loadKDString("使用促销的单据数据不存在或已被删除。","PromotionParamHelper_4","occ-ocdpm-business"));
        }
        return billInfo;
    }


    /**
     * 校验必填字段
     * @param inputParams 入参数据
     */
    public static void checkParamsMustInput(PromotionInParam inputParams) {
        if (inputParams==null){
            throw new KDBizException(ResManager.loadKDString("促销服务入参数据有误。","PromotionParamHelper_5","occ-ocdpm-business"));
        }
        // Header and detail failures are appended to one builder so the user sees every missing
        // value at once, and a single exception is thrown only if anything was appended.
        StringBuilder errorMsg = new StringBuilder();
        checkHeadInputParams(inputParams,errorMsg);
        checkDetailInPutParams(inputParams.getDetailParams(),errorMsg);
        if (StringUtils.isNotEmpty(errorMsg.toString())){
            throw new KDBizException(String.format(ResManager.loadKDString("促销服务数据校验不通过，原因是：%s","PromotionParamHelper_6","occ-ocdpm-business"),errorMsg.toString()));
        }
    }

    /**
     * 校验表头数据
     * @param inputParam 单据数据
     */
    private static void checkHeadInputParams(PromotionInParam inputParam,StringBuilder totalMsg){
        List<String> colNameList = new ArrayList<>(2);
        /**
         * 销售组织与销售渠道至少一个有值，客户与订货渠道至少一个有值
         *  */
        if (inputParam.getSaleOrgId()==0L && inputParam.getSaleChannelId()==0L) {
            colNameList.add(ResManager.loadKDString("销售组织/销售渠道", "PromotionParamHelper_7", "occ-ocdpm-business"));
        }
        if (inputParam.getCustomerId()==0L && inputParam.getOrderChannelId()==0L) {
            colNameList.add(ResManager.loadKDString("客户/订货渠道", "PromotionParamHelper_8", "occ-ocdpm-business"));
        }
        if (inputParam.getCurrencyId()==0L){
            colNameList.add(ResManager.loadKDString("结算币别","PromotionParamHelper_9","occ-ocdpm-business"));
        }
        if (inputParam.getInspectionDate()==null){
            colNameList.add(ResManager.loadKDString("促销参与校验时间","PromotionParamHelper_10","occ-ocdpm-business"));
        }
        if (!CollectionUtils.isEmpty(colNameList)){
            // One newline-terminated line per failing section, with the missing field names joined
            // by commas.
            totalMsg.append(String.format(ResManager.loadKDString("表头数据%s不能为空","PromotionParamHelper_18","occ-ocdpm-business")+"\n",String.join(",",colNameList)));
        }
    }


    /**
     * 校验明细数据
     * @param paramList 明细数据
     */
    private static void checkDetailInPutParams(List<PromotionDetailParams> paramList,StringBuilder errorMsg) {
        // A null or empty detail list throws at once, so any header message already gathered is
        // not reported.
        if (CollectionUtils.isEmpty(paramList)){
            throw new KDBizException(ResManager.loadKDString("促销服务入参分录数据有误。","PromotionParamHelper_12","occ-ocdpm-business"));
        }
        // Every row is checked, so errors from all rows accumulate in the shared builder.
        paramList.stream().forEach((detailValue->{
            checkDetailValue(detailValue,errorMsg);
        }));
    }

    /**
     * 单个明细数据校验
     * @param detailValue 明细数据
     */
    private static void checkDetailValue(PromotionDetailParams detailValue,StringBuilder totalMsg) {
        List<String> colNameList = new ArrayList<>(0);
        //商品/物料、项目，必须有一个有值
        if ((detailValue.getMaterialId() == 0L ) && detailValue.getItemId() == 0L) {
            colNameList.add(ResManager.loadKDString("商品/物料", "PromotionParamHelper_13", "occ-ocdpm-business"));
        }
        if (detailValue.getUnitId() == 0L) {
            colNameList.add(ResManager.loadKDString("计量单位", "PromotionParamHelper_14", "occ-ocdpm-business"));
        }
        // A null or zero qty is reported as missing. Negative quantities pass.
        if (detailValue.getQty() == null || BigDecimal.ZERO.compareTo(detailValue.getQty())==0) {
            colNameList.add(ResManager.loadKDString("购买数量", "PromotionParamHelper_15", "occ-ocdpm-business"));
        }
        if (!CollectionUtils.isEmpty(colNameList)){
            // The row number shown is the entry's seq; for example seq 3 missing both unit and
            // quantity yields one line naming both fields.
            totalMsg.append(String.format(ResManager.loadKDString("第%d行分录数据%s不能为空","PromotionParamHelper_19","occ-ocdpm-business")+"\n",detailValue.getSeq(),String.join(",",colNameList)));
        }
    }
}
