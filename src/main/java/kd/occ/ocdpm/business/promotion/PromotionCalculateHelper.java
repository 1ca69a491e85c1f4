/*
 * Turns promotion policy data and order lines into per-line promotion results. It builds one
 * calculation object per promotion group and ladder of each policy. It filters order lines by the
 * policy's exception entries and attaches class ids, with their ancestors, to each line. It then
 * computes achieved values, deductions and gift rows. Allocation spreads a total over lines in
 * proportion to each line's tax amount or quantity, rounds half-even, and gives the last line the
 * remainder so the parts add up exactly. getCalculateDiscountRateResult,
 * getDivideFixedDiscountAmountList and getParamsDetails change the rows they receive; the other
 * result methods work on copies made by buildCalculateInfoVo.
 */
package kd.occ.ocdpm.business.promotion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.cache.ItemClassTreeCache;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocbase.common.model.FCNode;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocdpm.common.entity.CalculateInfoVo;
import kd.occ.ocdpm.common.entity.CalculatePromotionVo;
import kd.occ.ocdpm.common.enums.PromStrategyEnums;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;
import kd.occ.ocdpm.common.enums.PromotionRowTypeEnum;
import kd.occ.ocdpm.common.enums.PromotionTypeEnum;
import kd.occ.ocdpm.common.enums.TypeBetGroupEnum;
import kd.occ.ocdpm.common.enums.TypeInGroupEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 促销计算公用类
 */
public class PromotionCalculateHelper {

    private static Log logger = LogFactory.getLog(PromotionCalculateHelper.class);

    /**
     * 按折扣率计算扣减金额
     * @param calculateInfoVo 计算对象
     * @return 计算结果
     */
    public static List<PromotionDetailParams> getCalculateDiscountRateResult(CalculateInfoVo calculateInfoVo){
        // The rate field holds a percentage. It is stored unchanged on each line as the discount
        // and multiplied by 0.01 for arithmetic, so 20 becomes 0.20.
        BigDecimal discountRate = calculateInfoVo.getMainItem().getBigDecimal("discounttate");
        BigDecimal rate = discountRate.multiply(new BigDecimal("0.01"));
        List<PromotionDetailParams> paramList =calculateInfoVo.getParamList();
        // 扣减金额 = 达成值 * 折扣率
        for (PromotionDetailParams param : paramList) {
            param.setDiscount(discountRate);
            // 按数量促销时需乘以含税单价
            if (PromotionTypeEnum.qty.getValue().equalsIgnoreCase(calculateInfoVo.getProCondition())) {
                // For a quantity condition the achieved value is a quantity, so it is turned into
                // money by the tax-inclusive unit price. Example: quantity 10, price 5.00 and rate
                // 0.20 give 10.00 at precision 2, rounded half-even.
                BigDecimal deductAmount = param.getAchieveScalar().multiply(param.getUnitTaxPrice()).multiply(rate)
                        .setScale(calculateInfoVo.getPrecision(), BigDecimal.ROUND_HALF_EVEN);
                param.setDeductAmount(deductAmount);
            }else{
                // Any other condition treats the achieved value as an amount already: 250 at rate
                // 0.20 gives 50.00. Rows are updated in place and the same list is returned.
                BigDecimal deductAmount = param.getAchieveScalar().multiply(rate)
                        .setScale(calculateInfoVo.getPrecision(), BigDecimal.ROUND_HALF_EVEN);
                param.setDeductAmount(deductAmount);
            }
        }
        return paramList;
    }

    /**
     * 非指定赠品中 只允许一个订货商品时进行的计算
     * @param calculateInfoVo 计算对象
     * @param minMultiple 最低倍率
     * @param promStrategyEnums 促销政策枚举
     * @return 计算结果信息
     */
    public static CalculateInfoVo getSingleAllocationCalculateResult(CalculateInfoVo calculateInfoVo, BigDecimal minMultiple, PromStrategyEnums promStrategyEnums) {
        // Works on a copy, so the caller's rows keep their achieved values. The total is the main
        // item's buyamount or buyqty times minMultiple.
        CalculateInfoVo resultCalculateInfoVo = buildCalculateInfoVo(calculateInfoVo);
        // 此时的计算金额总额为达成金额 该金额在最终聚合时需要拆分到各行明细
        BigDecimal totalAchieveScalar = getTotalAchieveScalar(resultCalculateInfoVo.getMainItem(), minMultiple, resultCalculateInfoVo.getProCondition());
        List<PromotionDetailParams> paramList = resultCalculateInfoVo.getParamList();
        // 总共商品数
        int lastOne = paramList.size();
        // 分摊累计总和
        BigDecimal addTotal = BigDecimal.ZERO;
        // Every line but the last gets its proportional share from getAllocationDecimal and adds
        // it to addTotal; the last takes what is left. Example: a total of 100 over three lines of
        // equal quantity, with a compare total of 3, gives 33.33, 33.33 and 33.34. An empty list
        // leaves the copy unchanged.
        for (int i = 0; i < paramList.size(); i++) {
            PromotionDetailParams param = paramList.get(i);
            // Stamps group, condition, policy number and id, main-row type, pg group, ladder and
            // strategy onto the line before its achieved value is set.
            setAppointGiftMainInfo(param, resultCalculateInfoVo.getMainItem(), resultCalculateInfoVo.getPolicyNo(), resultCalculateInfoVo.getPolicyId(), promStrategyEnums);
            // 每行达成金额
            BigDecimal achieveScalar = BigDecimal.ZERO;
            // 基于该种将要分摊的总量 减去 所有分摊的各数量和 最后一个即为最后的分摊
            if (i == lastOne - 1) {
                achieveScalar = totalAchieveScalar.subtract(addTotal);
            } else {
                // 根据需要分摊的数量 总达成比例 计算出需分摊的值
                achieveScalar = getAllocationDecimal(totalAchieveScalar, resultCalculateInfoVo.getTatalCompare(), param,
                        resultCalculateInfoVo.getProCondition(), resultCalculateInfoVo.getPrecision());
                addTotal = addTotal.add(achieveScalar);
            }
            // 设置每行的达成值
            param.setAchieveScalar(achieveScalar);
        }
        return resultCalculateInfoVo;
    }

    /**
     * 计算单行应拨比例
     * @param totalAchieveScalar 总应拨
     * @param actualAchieveScalar 总订货量 当指定商品时 只包含指定商品的订货量 当非指定商品时则包含所有订货量
     * @param paramInfo 当前SKU信息
     * @param promoteCondition 促销条件字段
     * @param precision 精度 不大于0时按2位处理
     * @return 该明细行分摊结果
     */
    public static BigDecimal getAllocationDecimal(BigDecimal totalAchieveScalar,
            BigDecimal actualAchieveScalar,
            PromotionDetailParams paramInfo,
            String promoteCondition,
            int precision){
        // A compare total of zero or less returns a zero share instead of dividing. A precision of
        // 0 or below is raised to 2 before the division.
        if(actualAchieveScalar.compareTo(BigDecimal.ZERO)<=0){
            return BigDecimal.ZERO;
        }
        if(precision<=0){
            precision = 2;
        }
        BigDecimal divideDecimal = BigDecimal.ZERO;
        // Share = total × line value ÷ compare total, where the line value is the tax amount for
        // an amount condition and the quantity otherwise. Example: total 100, tax amount 30 and
        // compare total 120 give 25.00 at precision 2, rounded half-even.
        if(PromotionTypeEnum.amount.getValue().equalsIgnoreCase(promoteCondition)){
            divideDecimal = totalAchieveScalar.multiply(paramInfo.getTaxAmount()).divide(actualAchieveScalar, precision,
                    BigDecimal.ROUND_HALF_EVEN);
        }else {
            divideDecimal = totalAchieveScalar.multiply(paramInfo.getQty()).divide(actualAchieveScalar,precision,
                    BigDecimal.ROUND_HALF_EVEN);
        }
        return divideDecimal;
    }

    /**
     * 设置计算明细的主要信息
     * @param param 参数值
     * @param mainItem 主体促销信息
     * @param billNo 单据编码
     * @param policyId 政策ID
     * @param promStrategyEnums 促销政策枚举值
     */
    public static void setAppointGiftMainInfo(PromotionDetailParams param, DynamicObject mainItem,
            String billNo, long policyId, PromStrategyEnums promStrategyEnums){
        // Passes on the enum's numeric value; the non-allocation methods call the private overload
        // with that value directly.
        setAppointGiftMainInfo(param, mainItem, billNo, policyId, promStrategyEnums.getValue());
    }

    private static void setAppointGiftMainInfo(PromotionDetailParams param, DynamicObject mainItem,
            String billNo, long policyId, long promStrategyId) {
        // Reads the ids from the main promotion row's reference fields through their _id suffix.
        // It marks the line as a main row whatever its source.
        param.setGroupId(mainItem.getLong("promotiongroupno_id"));
        param.setProCondition(mainItem.getString("procondition"));
        param.setBillNo(billNo);
        param.setId(policyId);
        param.setRowType(PromotionRowTypeEnum.mainRow.getValue());
        param.setPgGroupNo(mainItem.getLong("pggroupno_id"));
        param.setLadderNo(mainItem.getLong("ladderno_id"));
        param.setPromStrategyId(promStrategyId);
    }

    /**
     * 获取达成总量 按金额条件取金额，否则取数量
     * @param mainItem 主体促销信息
     * @param minMultiple 最低倍率
     * @param proCondition 促销条件
     * @return 计算结果
     */
    public static BigDecimal getTotalAchieveScalar(DynamicObject mainItem, BigDecimal minMultiple, String proCondition){
        BigDecimal achieveScalar = BigDecimal.ZERO;
        // Only an amount condition uses buyamount; every other condition value uses buyqty.
        // Example: buyamount 500 with minMultiple 2 gives 1000.
        if(PromotionTypeEnum.amount.getValue().equalsIgnoreCase(proCondition)){
            achieveScalar = mainItem.getBigDecimal("buyamount").multiply(minMultiple);
        }else{
            achieveScalar = mainItem.getBigDecimal("buyqty").multiply(minMultiple);
        }
        return achieveScalar;
    }

    /**
     * 获取订单分摊总额
     * @param paramList 参数列表
     * @param promoteCondition 促销条件
     * @return 订单分摊总额
     */
    public static BigDecimal getTotalAchieveScalar(List<PromotionDetailParams> paramList, String promoteCondition) {
        // A null or empty list sums to zero. Only the amount condition sums tax amounts; any other
        // value sums quantities.
        if(CollectionUtils.isEmpty(paramList)){
            return BigDecimal.ZERO;
        }
        if(PromotionTypeEnum.amount.getValue().equalsIgnoreCase(promoteCondition)){
            return paramList.stream().map(PromotionDetailParams::getTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return paramList.stream().map(PromotionDetailParams::getQty).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 获取参与促销的订单行信息 将该部分信息基于例外信息进行过滤
     * @param calculatePromotionVo 促销计算对象
     * @param paramsDetails 参与计算的商品信息
     * @return 经过例外刷选后的参与计算信息
     */
    public static List<PromotionDetailParams> getCalculateParamsDetails(CalculatePromotionVo calculatePromotionVo,
            List<PromotionDetailParams> paramsDetails){
        // Builds a new list, so dropping rows here leaves the input list intact.
        if(CollectionUtils.isEmpty(paramsDetails)){
            return  new ArrayList<>(0);
        }
        List<PromotionDetailParams> calculateList = new ArrayList<>(paramsDetails.size());
        for (PromotionDetailParams param : paramsDetails) {
            long id;
            // The id checked against exceptions is the product id when the vo is item based, and
            // the material id otherwise. This matches how buildCalculatePromotionVoList keys the
            // exception lists for each link mode.
            if(calculatePromotionVo.isItem()){
                id = param.getItemId();
            }else{
                id = param.getMaterialId();
            }
            // A line is skipped when its id alone is an exception or its "id_auxpty" key is
            // listed; for example, product 5 with auxpty 7 is checked as "5_7". The auxpty key
            // list is built from all exception entries, so entries without auxpty also appear
            // there as "id_0".
            if(calculatePromotionVo.getExceptionList().contains(id)||calculatePromotionVo.getExceptionAuxptyList().contains(getGroupKey(id, param.getAuxptyId()))){
                continue;
            }
            calculateList.add(param);
        }
        return calculateList;
    }

    /**
     * 根据策略列表构造计算策略列表
     * @param policyList 策略列表
     * @param promotionLink 当前促销策略联动方式
     * @return 计算策略列表
     */
    public static List<CalculatePromotionVo> buildCalculatePromotionVoList(DynamicObject[] policyList, String promotionLink){
        // Null or empty input gives an empty list.
        if(policyList==null||policyList.length==0){
            return new ArrayList<>(0);
        }
        List<CalculatePromotionVo> voList = new ArrayList<>(policyList.length);
        for (int i = 0; i < policyList.length; i++) {
            List<Long> exceptionIdList =new ArrayList<>(8);
            List<String> exceptionAuxptyList = new ArrayList<>(8);
            DynamicObject promotionPolicy = policyList[i];
            // Exception entries are read once per policy, and the two resulting lists are shared
            // by every vo built from that policy.
            DynamicObjectCollection exceptionList = promotionPolicy.getDynamicObjectCollection("exceptionentry");
            // 构造例外信息 根据联动方式构造
            Map<Long, List<DynamicObject>> exMap;
            Map<String, List<DynamicObject>> exAuxMap;
            // With the SCM link, exceptions are keyed by material id; otherwise they are keyed by
            // item id. exMap keeps only entries whose auxpty is 0, so its keys are whole-product
            // exceptions. exAuxMap keys every entry as "id_auxpty".
            if(PromoteLinkEnum.SCM.getValue().equalsIgnoreCase(promotionLink)){
                exMap = exceptionList.stream().filter(a->a.getLong("exceptionauxpty_id")==0).collect(Collectors.groupingBy(a->a.getLong("exceptionmaterial_id")));
                exAuxMap = exceptionList.stream().collect(Collectors.
                        groupingBy(a->getGroupKey(a.getLong("exceptionmaterial_id"), a.getLong("exceptionauxpty_id"))));
            }else{
                exMap = exceptionList.stream().filter(a->a.getLong("exceptionauxpty_id")==0).collect(Collectors.groupingBy(a->a.getLong("exceptionitem_id")));
                exAuxMap = exceptionList.stream().collect(Collectors.
                        groupingBy(a->getGroupKey(a.getLong("exceptionitem_id"), a.getLong("exceptionauxpty_id"))));
            }
            if(exMap.size()>0){
                exceptionIdList = new ArrayList<>(exMap.keySet());
            }
            if(exAuxMap.size()>0){
                exceptionAuxptyList = new ArrayList<>(exAuxMap.keySet());
            }
            DynamicObjectCollection policyDetailList  = promotionPolicy.getDynamicObjectCollection("entryentity");
            // Detail rows are grouped by "groupNo_ladderNo", and each group becomes its own
            // CalculatePromotionVo. A policy with two groups of two ladders each therefore yields
            // four vos.
            Map<String, List<DynamicObject>> detailGroupMap = policyDetailList.stream().collect(Collectors.groupingBy(p-> getGroupKey(p.getLong("promotiongroupno_id"), p.getLong("ladderno_id"))));
            for (Map.Entry<String, List<DynamicObject>> detailVo : detailGroupMap.entrySet()) {
                // buildCalculatePromotionVo must run before setPromotionItemInfo, because the
                // latter reads isItem, which is set from the promotion type.
                CalculatePromotionVo calVo = buildCalculatePromotionVo(promotionPolicy, promotionLink);
                setPromotionItemInfo(calVo, detailVo.getValue(), promotionLink);
                calVo.setExceptionList(exceptionIdList);
                calVo.setExceptionAuxptyList(exceptionAuxptyList);
                voList.add(calVo);
            }
        }
        // 按政策ID升序排序
        voList = voList.stream().sorted(Comparator.comparing(CalculatePromotionVo::getPolicyId)).collect(Collectors.toList());
        // The list has just been sorted by policy id. Sorting an ordered stream is stable, so vos
        // from one policy keep the order in which they were added.
        return voList;
    }

    private static void setPromotionItemInfo(CalculatePromotionVo calculatePromotionVo, List<DynamicObject> mainItemList, String promoteLinked){
        // Expects a non-empty list, because the group's priority comes from the first row's
        // prioritydetail number, parsed as a long.
        int size = mainItemList.size();
        Set<Long> linkedIdList = new HashSet<>(size);
        Set<String> linkedAuxIdList = new HashSet<>(size);
        Set<Long> linkedClassIdList = new HashSet<>(size);
        calculatePromotionVo.setGroupPrioritydetail(Long.parseLong(mainItemList.get(0).getDynamicObject("prioritydetail").getString("number")));
        boolean isItem = calculatePromotionVo.isItem();
        // Rows are split by rowtype, and only main rows feed the id, class and auxpty lists. The
        // gift list is the gift-row group, which is null when the group has no gift rows, and the
        // main list is likewise null without main rows.
        Map<String, List<DynamicObject>> groupByMap = mainItemList.stream()
                .collect(Collectors.groupingBy(a -> a.getString("rowtype")));
        calculatePromotionVo.setPromotionDetailList(mainItemList);
        List<DynamicObject> mainRowList = groupByMap.get(PromotionRowTypeEnum.mainRow.getValue());
        if(CollectionUtils.isNotEmpty(mainRowList)) {
            for (DynamicObject mainItem : mainRowList) {
                long auxptyId = mainItem.getLong("auxpty_id");
                // Product or material ids follow isItem. Class ids and auxpty keys are recorded
                // only when positive, while the id is always recorded. The sets remove duplicates
                // before they are turned into lists.
                long id = isItem?mainItem.getLong("item_id"):mainItem.getLong("material_id");
                long classId = isItem?mainItem.getLong("itemclass_id"):mainItem.getLong("materialgroup_id");
                if(auxptyId>0){
                    linkedAuxIdList.add(getGroupKey(id, auxptyId));
                }
                if(classId>0){
                    linkedClassIdList.add(classId);
                }
                linkedIdList.add(id);
            }
        }
        calculatePromotionVo.setMainClassIdList(new ArrayList<>(linkedClassIdList));
        calculatePromotionVo.setMainItemIdList(new ArrayList<>(linkedIdList));
        calculatePromotionVo.setMainItemAuxList(new ArrayList<>(linkedAuxIdList));
        calculatePromotionVo.setMainList(mainRowList);
        calculatePromotionVo.setGiftList(groupByMap.get(PromotionRowTypeEnum.giftRow.getValue()));
    }

    private static CalculatePromotionVo buildCalculatePromotionVo(DynamicObject promotionPolicy,
            String promotionLink) {
        // Fields are copied from the policy header. When present, the promotion type supplies the
        // promotion object, link mode, ladder type and condition.
        CalculatePromotionVo calculatePromotionVo = new CalculatePromotionVo();
        calculatePromotionVo.setCurrencyId(promotionPolicy.getLong("currency_id"));
        calculatePromotionVo.setPolicyNo(promotionPolicy.getString("billno"));
        calculatePromotionVo.setPolicyId(promotionPolicy.getLong("id"));
        calculatePromotionVo.setPriority(promotionPolicy.getLong("priority"));
        DynamicObject promotionType = promotionPolicy.getDynamicObject("promotetype");
        if(promotionType!=null){
            calculatePromotionVo.setPromoteObjId(promotionType.getLong("promobject_id"));
            String proLinked = promotionType.getString("promlink");
            // isItem is true for every link value except SCM, compared case-insensitively.
            calculatePromotionVo.setItem(!PromoteLinkEnum.SCM.getValue().equalsIgnoreCase(proLinked));
            calculatePromotionVo.setPromoteLinked(proLinked);
            calculatePromotionVo.setLadderType(promotionType.getString("laddertype"));
            calculatePromotionVo.setProCondition(promotionType.getString("promrequire"));
        }
        calculatePromotionVo.setPromotionPolicy(promotionPolicy);
        return calculatePromotionVo;
    }

    /**
     * 获取参与计算的商品信息 构造其商品分类信息
     * @param paramDetailList 商品信息
     * @param promoteLinked 促销联动方式
     * @return 商品信息
     */
    public static List<PromotionDetailParams> getParamsDetails(List<PromotionDetailParams> paramDetailList, String promoteLinked) {
        // Fills each line's linked class list in place, with one batch lookup for all ids in the
        // list. A line whose id has no classes keeps its previous list.
        if(PromoteLinkEnum.SCM.getValue().equalsIgnoreCase(promoteLinked)){
            List<Long> materialIdList = paramDetailList.stream().map(a -> a.getMaterialId()).collect(Collectors.toList());
            // 根据物料信息获取物料分类信息
            Map<Long, Set<Long>> materialClassMap = getMaterialClassListMap(materialIdList);
            for (PromotionDetailParams param : paramDetailList) {
                Set<Long> classList = materialClassMap.get(param.getMaterialId());
                if(CollectionUtils.isNotEmpty(classList)){
                    param.setLinkedClassList(new ArrayList<>(classList));
                }
            }
        }else{
            List<Long> itemIdList = paramDetailList.stream().map(a -> a.getItemId()).collect(Collectors.toList());
            // 根据物品信息获取商品分类信息
            Map<Long, Set<Long>> itemClassMap = getItemClassListMap(itemIdList);
            for (PromotionDetailParams param : paramDetailList) {
                Set<Long> classList = itemClassMap.get(param.getItemId());
                if(CollectionUtils.isNotEmpty(classList)){
                    param.setLinkedClassList(new ArrayList<>(classList));
                }
            }
        }
        return paramDetailList;
    }

    /**
     * 根据物品信息获取物品分类信息数据
     * @param itemIds 物品ID列表
     * @return 物品ID与其所有分类ID(含父级)的映射
     */
    private static Map<Long, Set<Long>> getItemClassListMap(List<Long> itemIds) {
        // Loads product records with their class entries; an empty result gives an empty map.
        QFilter filter = new QFilter("id", "in", itemIds);
        DynamicObject[] itemList = BusinessDataServiceHelper.load("ocdbd_iteminfo",
                "itemclassentity,itemclassentity.id,itemclassentity.goodsclasssid,itemclassentity.classstandardid",
                filter.toArray());
        if(itemList==null||itemList.length==0){
            return new HashMap<>(0);
        }
        Map<Long, Set<Long>> map = new HashMap<>(itemList.length);
        for (int i = 0; i < itemList.length; i++) {
            // Each class entry adds its class plus all ancestors from the cached tree, and the
            // HashSet drops ancestors shared by several entries. A product with no class entries
            // maps to an empty set.
            DynamicObjectCollection classList = itemList[i].getDynamicObjectCollection("itemclassentity");
            List<Long> allClassIdList = new ArrayList<>(classList.size());
            for (DynamicObject classInfo : classList) {
                // 基于分类找出所有的父级分类构造
                allClassIdList.addAll(getParentIds(classInfo.getLong("goodsclasssid_id")));
            }
            map.put(itemList[i].getLong("id"), new HashSet<>(allClassIdList));
        }
        return map;
    }

    private static List<Long> getParentIds(Object id) {
        // 找父级的信息
        if (id == null) {
            return new ArrayList<>(0);
        }
        // Walks upward from the given class. It adds the id itself, then its father, and stops
        // when the father is null or 0 or the node is missing from the cache. Example: class 30
        // whose father is 20, whose father is 0, gives [30, 20].
        List<Long> list = new ArrayList<>(8);
        ItemClassTreeCache cache = ItemClassTreeCache.getCache();
        Map<Object, FCNode> childMap = cache.getChildMap();
        while (id != null && !id.equals(0L)) {
            list.add(Long.parseLong(id.toString()));
            FCNode fcNode = childMap.get(id);
            if (fcNode == null) {
                break;
            }
            id = fcNode.getFather();
        }
        return list;
    }

    /**
     * 获取物料对应的物料分类及其所有父级分类
     * @param materialIds 物料ID列表
     * @return 物料ID与其所有分类ID的映射
     */
    public static Map<Long, Set<Long>> getMaterialClassListMap(List<Long> materialIds){
        // The first pass builds a map from material id to its directly assigned group ids, merging
        // several rows for the same material into one set.
        QFilter filter = new QFilter("material", "in", materialIds);
        DynamicObject[] materialList = BusinessDataServiceHelper
                .load("bd_materialgroupdetail", "material,group", filter.toArray());
        if(materialList==null||materialList.length==0){
            return new HashMap<>(0);
        }
        Map<Long, Set<Long>> map = new HashMap<>(materialList.length);
        long classId = 0;
        for (int i = 0; i < materialList.length; i++) {
            classId = materialList[i].getLong("group_id");
            Set<Long> classIdList = map.get(materialList[i].getLong("material_id"));
            if(CollectionUtils.isEmpty(classIdList)){
                classIdList = new HashSet<>(0);
            }
            classIdList.add(classId);
            map.put(materialList[i].getLong("material_id"), classIdList);
        }
        // 遍历所有子节点 找父分类并存放
        Map<Long, Set<Long>> pMap = new HashMap<>(map.size());
        // The second pass issues two queries per material. It loads the groups' longnumber values,
        // then finds groups whose number matches any "!"-separated segment of those values, so the
        // result holds every group id along each path rather than only the direct ones.
        for (Map.Entry<Long,  Set<Long>> m : map.entrySet()) {
            QFilter pfilter = new QFilter("id", "in", m.getValue());
            DynamicObject[] classList = BusinessDataServiceHelper
                    .load("bd_materialgroup", "longnumber,", pfilter.toArray());
            // The seed filter 1 != 1 matches nothing, so the query returns only rows matched by
            // the or-ed number filters, and none when no groups were loaded.
            QFilter ifilter = new QFilter("1", "!=", 1);
            for (DynamicObject classInfo : classList) {
                ifilter.or(new QFilter("number", "in", classInfo.getString("longnumber").split("!")));
            }
            DynamicObjectCollection parentList = QueryServiceHelper
                    .query("bd_materialgroup", "id", ifilter.toArray());
            pMap.put(m.getKey(), new HashSet<>(parentList.stream().map(a->a.getLong("id")).collect(Collectors.toList())));
        }
        return pMap;
    }

    /**
     * Builds composite keys such as (12, 0) → "12_0". Exception, auxpty and detail-group keys all
     * use this format, so they must be built here to compare equal.
     */
    private static String getGroupKey(long key1, long key2){
        return String.format("%s_%s", key1, key2);
    }

    /**
     * 指定赠品计算
     * @param giftList 指定赠品列表
     * @param multiple 倍数
     * @return 计算结果
     */
    public static List<PromotionDetailParams> calculateAppointGifyResult(List<DynamicObject> giftList, BigDecimal multiple){
        // A null or empty gift list gives an empty list. The policy number and id come from the
        // parent of the first gift, so all gifts are taken to belong to that policy.
        List<PromotionDetailParams> calculateResultList = new ArrayList<>(0);
        if(CollectionUtils.isEmpty(giftList)){
            return calculateResultList;
        }
        DynamicObject policy = (DynamicObject) giftList.get(0).getParent();
        String billNo = policy.getString("billno");
        long policyId = DynamicObjectUtils.getPkValue(policy);
        BigDecimal thatGiftQty = BigDecimal.ZERO;
        for (DynamicObject gift : giftList) {
            PromotionDetailParams giftDetail = buildPromotionDetailParams(gift);
            giftDetail.setBillNo(billNo);
            giftDetail.setId(policyId);
            // Quantity and total price are both scaled by the multiple, without rounding. Example:
            // thatgiftqty 4, price 2.00 and multiple 3 give giftQty 12 and totalGexPrice 24.00.
            thatGiftQty = gift.getBigDecimal("thatgiftqty").multiply(multiple);
            giftDetail.setGiftQty(thatGiftQty);
            // 赠品单价
            BigDecimal gexPrice = gift.getBigDecimal("thatgiftexcprice");
            giftDetail.setGexPrice(gexPrice);
            // 总价 单价*倍数*赠品数量
            BigDecimal totalGexPrice = gexPrice.multiply(multiple).multiply(gift.getBigDecimal("thatgiftqty"));
            giftDetail.setTotalGexPrice(totalGexPrice);
            giftDetail.setTypeBetGroupId(DynamicObjectUtils.getPkValue(gift.getDynamicObject("typebetgroup")));
            giftDetail.setTypeInGroupId(DynamicObjectUtils.getPkValue(gift.getDynamicObject("typeingroup")));
            // Each row is tagged with the appointed-gift strategy.
            giftDetail.setPromStrategyId(PromStrategyEnums.appointGift.getValue());
            calculateResultList.add(giftDetail);
        }
        return calculateResultList;
    }

    private static PromotionDetailParams buildPromotionDetailParams(DynamicObject policyDetail) {
        // Copies the reference ids of a policy detail row through DynamicObjectUtils.getPkValue,
        // plus its remark, row type, condition and sequence. The caller sets the policy number, id
        // and quantities.
        PromotionDetailParams promoteResult = new PromotionDetailParams();
        promoteResult.setItemId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("item")));
        promoteResult.setMaterialId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("material")));
        promoteResult.setUnitId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("unit")));
        promoteResult.setAuxptyId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("auxpty")));
        promoteResult.setGroupId(DynamicObjectUtils
                .getPkValue(policyDetail.getDynamicObject("promotiongroupno")));
        promoteResult
                .setLadderNo(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("ladderno")));
        promoteResult.setRemark(policyDetail.getString("remark"));
        promoteResult
                .setTypeBetGroupId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("typebetgroup")));
        promoteResult
                .setTypeInGroupId(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("typeingroup")));
        promoteResult.setPgGroupNo(DynamicObjectUtils.getPkValue(policyDetail.getDynamicObject("pggroupno")));
        promoteResult.setRowType(policyDetail.getString("rowtype"));
        promoteResult.setProCondition(policyDetail.getString("procondition"));
        promoteResult.setSeq(policyDetail.getInt("seq"));
        return promoteResult;
    }

    /**
     * 计算本品赠送结果
     * @param mainItem 主对象
     * @param paramInfo 参与计算信息
     * @param minMultiple 最低倍率
     * @param policyNo 单据编码
     * @param policyId 单据ID
     * @return 计算结果
     */
    public static PromotionDetailParams calculateThisGifyResult(DynamicObject mainItem,
            PromotionDetailParams paramInfo, BigDecimal minMultiple, String policyNo, long policyId) {
        // Builds a gift row for the ordered product itself. The product ids come from the order
        // line, while group, ladder, remark and condition come from the main row.
        PromotionDetailParams giftDetail = new PromotionDetailParams();
        // 构造主要信息
        giftDetail.setGroupId(DynamicObjectUtils
                .getPkValue(mainItem.getDynamicObject("promotiongroupno")));
        giftDetail.setLadderNo(DynamicObjectUtils
                .getPkValue(mainItem.getDynamicObject("ladderno")));
        giftDetail.setRemark(mainItem.getString("remark"));
        giftDetail.setRowType(PromotionRowTypeEnum.giftRow.getValue());
        giftDetail.setProCondition(mainItem.getString("procondition"));
        // 设置单据seq
        giftDetail.setSeq(1);
        // 填充赠品信息
        giftDetail.setMaterialId(paramInfo.getMaterialId());
        giftDetail.setItemId(paramInfo.getItemId());
        giftDetail.setAuxptyId(paramInfo.getAuxptyId());
        giftDetail.setUnitId(paramInfo.getUnitId());
        // The gift quantity is thisgiftqty times minMultiple: 1 per purchase at a multiple of 3
        // gives 3.
        giftDetail.setGiftQty(mainItem.getBigDecimal("thisgiftqty").multiply(minMultiple));
        giftDetail.setBillNo(policyNo);
        giftDetail.setId(policyId);
        giftDetail.setPromStrategyId(PromStrategyEnums.thisGift.getValue());
        // 固定的默认组号、组间类型与组内类型
        giftDetail.setPgGroupNo(1102838563977973760L);
        giftDetail.setTypeBetGroupId(TypeBetGroupEnum.all.getTypeBetGroupId());
        giftDetail.setTypeInGroupId(TypeInGroupEnum.detailqty.getTypeInGroupId());
        return giftDetail;
    }

    /**
     * 按比例分摊固定折扣金额到各行
     * @param calculateInfoVo 计算对象
     * @param minMultiple 最低倍率
     * @return 分摊结果
     */
    public static List<PromotionDetailParams> getDivideFixedDiscountAmountList(
            CalculateInfoVo calculateInfoVo, BigDecimal minMultiple) {
        DynamicObject mainItem = calculateInfoVo.getMainItem();
        // The fixed discount amount is multiplied by minMultiple, and every line records that
        // total before its own share is set.
        BigDecimal totalDeductAmount = mainItem.getBigDecimal("fixeddisctamount").multiply(minMultiple);
        List<PromotionDetailParams> paramList = calculateInfoVo.getParamList();
        BigDecimal addAmount = BigDecimal.ZERO;
        // 最后一行取剩余金额 消除分摊尾差
        int lastOne = paramList.size()-1;
        for (int i = 0; i < paramList.size(); i++) {
            PromotionDetailParams param = paramList.get(i);
            param.setTotalAmount(totalDeductAmount);
            // Example: 10.00 over three equal lines gives 3.33, 3.33 and 3.34. An empty list makes
            // lastOne -1, so nothing changes. Rows are updated in place, not copied.
            if(lastOne==i){
                param.setDeductAmount(totalDeductAmount.subtract(addAmount));
            }else{
                BigDecimal singleDeductAmount = getAllocationDecimal(totalDeductAmount,calculateInfoVo.getTatalCompare(),
                        param, calculateInfoVo.getProCondition(), calculateInfoVo.getPrecision());
                param.setDeductAmount(singleDeductAmount);
                addAmount = addAmount.add(singleDeductAmount);
            }
        }
        return paramList;
    }

    /**
     * 获取各计算对象的达成结果
     * @param calculateInfoVoList 源对象
     * @param promStrategyEnums 促销策略
     * @param isNoLadder 是否无梯度 无梯度时按比例分摊
     * @return 各行聚合结果
     */
    public static List<CalculateInfoVo> getCalculateInfoVoResult(List<CalculateInfoVo> calculateInfoVoList, PromStrategyEnums promStrategyEnums, boolean isNoLadder){
        // Without ladders, one total is allocated across the lines of all vos. With ladders, each
        // line's achieved value is simply its own amount or quantity.
        if(isNoLadder){
            return getAllocationCalculateResult(calculateInfoVoList, promStrategyEnums);
        }else{
            return getNoAllocationCalculateResult(calculateInfoVoList, promStrategyEnums);
        }
    }

    private static List<CalculateInfoVo> getAllocationCalculateResult(
            List<CalculateInfoVo> calculateInfoVoList, PromStrategyEnums promStrategyEnums) {
        // Requires a non-empty list, because the total, its multiple and the condition all come
        // from the first vo, and the lines of every vo share one allocation.
        List<CalculateInfoVo> divideList = new ArrayList<>(calculateInfoVoList.size());
        // 聚合所有的商品明细对象
        List<PromotionDetailParams> allParamList = new ArrayList<>(calculateInfoVoList.size());
        calculateInfoVoList.forEach(calculateInfoVo-> allParamList.addAll(calculateInfoVo.getParamList()));
        CalculateInfoVo firstCalculateInfoVo = calculateInfoVoList.get(0);
        BigDecimal multiple = BigDecimal.ONE;
        // The multiple stays 1 unless the first vo has the cycle flag that matches the strategy:
        // appointed gift with thatCycleAccount, price discount amount with perPriceCycle, or
        // promotion price with proPriceCycle.
        if ( (PromStrategyEnums.appointGift.getValue()==promStrategyEnums.getValue()&&firstCalculateInfoVo.isThatCycleAccount())
                || (PromStrategyEnums.pricediscountAmount.getValue()==promStrategyEnums.getValue()&&firstCalculateInfoVo.isPerPriceCycle())
                || (PromStrategyEnums.promotionPrice.getValue()==promStrategyEnums.getValue()&& firstCalculateInfoVo.isProPriceCycle())
        ){
            multiple = firstCalculateInfoVo.getMinMultiple();
        }
        // 此时的计算金额总额为达成金额 该金额在最终聚合时需要拆分到各行明细
        BigDecimal totalAchieveScalar = getTotalAchieveScalar(firstCalculateInfoVo.getMainItem(), multiple, firstCalculateInfoVo.getProCondition());
        // 总共商品数
        int lastOne = allParamList.size();
        // 分摊累计总和
        BigDecimal addTotal = BigDecimal.ZERO;
        // rowNo counts lines across all vos, so only the last line of the last vo takes the
        // remainder; the last lines of earlier vos get proportional shares. Each share uses its
        // own vo's compare total and precision.
        int rowNo = 0;
        for (int i = 0; i < calculateInfoVoList.size(); i++) {
            // Working on copies leaves the input vos unchanged; the result holds the copies in
            // input order.
            CalculateInfoVo calculateInfoVo = buildCalculateInfoVo(calculateInfoVoList.get(i));
            List<PromotionDetailParams> paramList = calculateInfoVo.getParamList();
            for (PromotionDetailParams param : paramList) {
                // 这里设置主体计算信息
                setAppointGiftMainInfo(param, calculateInfoVo.getMainItem(), calculateInfoVo.getPolicyNo(), calculateInfoVo.getPolicyId(), promStrategyEnums);
                // 每行达成金额
                BigDecimal achieveScalar = BigDecimal.ZERO;
                // 基于该种将要分摊的总量 减去 所有分摊的各数量和 最后一个即为最后的分摊
                if (++rowNo == lastOne) {
                    achieveScalar = totalAchieveScalar.subtract(addTotal);
                } else {
                    // 根据需要分摊的数量 总达成比例 计算出需分摊的值
                    achieveScalar = getAllocationDecimal(totalAchieveScalar, calculateInfoVo.getTatalCompare(), param, calculateInfoVo.getProCondition(), calculateInfoVo.getPrecision());
                    addTotal = addTotal.add(achieveScalar);
                }
                // 设置每行的达成值
                param.setAchieveScalar(achieveScalar);
            }
            divideList.add(calculateInfoVo);
        }
        return divideList;
    }

    /**
     * 复制计算对象 明细深拷贝 避免修改影响原对象
     * @param calculateInfoVo 数据信息
     * @return 新对象
     */
    public static CalculateInfoVo buildCalculateInfoVo(CalculateInfoVo calculateInfoVo){
        // mainItem and promotePolicy are shared with the source, and the gift list is a new list
        // over the same elements. Only the detail rows are deep copies, so only changes to rows
        // are isolated. getGiftList must not return null for the ArrayList copy.
        CalculateInfoVo copyVo = new CalculateInfoVo();
        copyVo.setCycleAccount(calculateInfoVo.isCycleAccount());
        copyVo.setFixedDisctCycle(calculateInfoVo.isFixedDisctCycle());
        copyVo.setGiftList(new ArrayList<>(calculateInfoVo.getGiftList()));
        copyVo.setLadderType(calculateInfoVo.getLadderType());
        copyVo.setMainItem(calculateInfoVo.getMainItem());
        copyVo.setMinMultiple(calculateInfoVo.getMinMultiple());
        copyVo.setParamList(deepCopyParamList(calculateInfoVo.getParamList()));
        copyVo.setPerPriceCycle(calculateInfoVo.isPerPriceCycle());
        copyVo.setPolicyId(calculateInfoVo.getPolicyId());
        copyVo.setPolicyNo(calculateInfoVo.getPolicyNo());
        copyVo.setPrecision(calculateInfoVo.getPrecision());
        copyVo.setProCondition(calculateInfoVo.getProCondition());
        copyVo.setPromotePolicy(calculateInfoVo.getPromotePolicy());
        copyVo.setProPriceCycle(calculateInfoVo.isProPriceCycle());
        copyVo.setTatalCompare(calculateInfoVo.getTatalCompare());
        copyVo.setThatCycleAccount(calculateInfoVo.isThatCycleAccount());
        return copyVo;
    }

    /**
     * 对象的深拷贝 拷贝失败的对象被跳过
     */
    public static List<PromotionDetailParams> deepCopyParamList(List<PromotionDetailParams> paramList){
        // Null or empty input gives a new empty list, so callers can always iterate the result.
        if(CollectionUtils.isEmpty(paramList)){
            return new ArrayList<>(0);
        }
        List<PromotionDetailParams> copyList = new ArrayList<>(paramList.size());
        PromotionDetailParams copy;
        for (PromotionDetailParams param : paramList) {
            copy = clone(param);
            if(copy != null){
                copyList.add(copy);
            }
        }
        return copyList;
    }

    /**
     * 通过序列化 进行引用类型的参数值拷贝克隆 失败时返回null
     */
    public static PromotionDetailParams clone(PromotionDetailParams paramDetail) {
        try {
            // Round-trips the row through Java serialization in memory, so the copy shares no
            // mutable objects with the source. This needs the row and everything it references to
            // be serializable; any exception leads to the null below.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(paramDetail);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (PromotionDetailParams) in.readObject();
        } catch (Exception e) {
        }
        return null;
    }

    private static List<CalculateInfoVo> getNoAllocationCalculateResult(List<CalculateInfoVo> calculateInfoVoList,
            PromStrategyEnums promStrategyEnums) {
        // 复杂对象需要重新拷贝对象
        List<CalculateInfoVo> noDivideList = new ArrayList<>(calculateInfoVoList.size());
        // Each vo is copied, and every copied line gets its own tax amount (amount condition) or
        // quantity as its achieved value. The policy number and id are read from the source vo,
        // which match the copy.
        CalculateInfoVo copyCalculateInfoVo;
        DynamicObject mainItem;
        for (CalculateInfoVo calculateInfoVo : calculateInfoVoList) {
            copyCalculateInfoVo = buildCalculateInfoVo(calculateInfoVo);
            mainItem = copyCalculateInfoVo.getMainItem();
            List<PromotionDetailParams> paramList = copyCalculateInfoVo.getParamList();
            for (PromotionDetailParams param : paramList) {
                setAppointGiftMainInfo(param, mainItem, calculateInfoVo.getPolicyNo(), calculateInfoVo.getPolicyId(), promStrategyEnums.getValue());
                if(PromotionTypeEnum.amount.getValue().equalsIgnoreCase(calculateInfoVo.getProCondition())){
                    param.setAchieveScalar(param.getTaxAmount());
                }else{
                    param.setAchieveScalar(param.getQty());
                }
            }
            noDivideList.add(copyCalculateInfoVo);
        }
        return noDivideList;
    }

    /**
     * 多阶梯且数据不相干时 获取单个CalculateInfoVo信息
     * @param calculateInfoVo 计算结果
     * @param promStrategyEnums 促销政策
     * @return 拷贝后设置了达成值的计算对象
     */
    public static CalculateInfoVo getSingleNoAllocationCalculateResult(CalculateInfoVo calculateInfoVo, PromStrategyEnums promStrategyEnums) {
        // Applies the same per-line rule to one copied vo. For a line with tax amount 80 and
        // quantity 4 under an amount condition, the achieved value is 80.
        CalculateInfoVo copyCalculateInfoVo = buildCalculateInfoVo(calculateInfoVo);
        DynamicObject mainItem = copyCalculateInfoVo.getMainItem();
        List<PromotionDetailParams> paramList = copyCalculateInfoVo.getParamList();
        for (PromotionDetailParams param : paramList) {
            setAppointGiftMainInfo(param, mainItem, calculateInfoVo.getPolicyNo(), calculateInfoVo.getPolicyId(), promStrategyEnums.getValue());
            if(PromotionTypeEnum.amount.getValue().equalsIgnoreCase(calculateInfoVo.getProCondition())){
                param.setAchieveScalar(param.getTaxAmount());
            }else{
                param.setAchieveScalar(param.getQty());
            }
        }
        return copyCalculateInfoVo;
    }

    /**
     * 计算分摊总量 类型为"A"时合计数量 否则合计含税金额
     * @param paramsDetailList 明细列表
     * @param promoteType 促销类型
     * @return 分摊总量
     */
    public static BigDecimal calculateTotalCompare(List<PromotionDetailParams> paramsDetailList, String promoteType) {
        // Only the quantity condition sums quantities; any other value, including null, sums tax
        // amounts. A null or empty list gives zero.
        if(CollectionUtils.isNotEmpty(paramsDetailList)){
            if(PromotionTypeEnum.qty.getValue().equalsIgnoreCase(promoteType)){
                return paramsDetailList.stream().map(PromotionDetailParams::getQty).reduce(BigDecimal.ZERO, BigDecimal::add);
            }else{
                return paramsDetailList.stream().map(PromotionDetailParams::getTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
        }
        return BigDecimal.ZERO;
    }

}
