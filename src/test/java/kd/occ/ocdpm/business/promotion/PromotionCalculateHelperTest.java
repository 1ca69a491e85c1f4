/*
 * Exercises PromotionCalculateHelper end to end on objects kept in the TestData store. The tests
 * cover four areas: how policies become one strategy per group and ladder, how exception rows and
 * class links decide which detail rows a strategy sees, and how deductions and achieved values are
 * derived. Each achieved value is split over rows with any rounding remainder on the last one, and
 * gifts follow the multiple. The small builders below shape policies, entry rows and calculation
 * objects, so that every expected number can be traced back to the values passed in.
 */
package kd.occ.ocdpm.business.promotion;

import static kd.occ.ocdpm.business.TestData.object;
import static kd.occ.ocdpm.business.TestData.row;
import static kd.occ.ocdpm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocdpm.common.entity.CalculateInfoVo;
import kd.occ.ocdpm.common.entity.CalculatePromotionVo;
import kd.occ.ocdpm.common.enums.PromStrategyEnums;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;
import kd.occ.ocdpm.common.enums.PromotionRowTypeEnum;
import kd.occ.ocdpm.common.enums.PromotionTypeEnum;

import org.junit.jupiter.api.Test;

class PromotionCalculateHelperTest {
    private static final String QTY = PromotionTypeEnum.qty.getValue();
    private static final String AMOUNT = PromotionTypeEnum.amount.getValue();
    /**
     * Link value under which strategies come out as item-based (isItem true) and match rows by
     * item id; the other link used here is PromoteLinkEnum.SCM, which matches rows by material and
     * material group instead.
     */
    private static final String ITEM_LINK = "B";

    /**
     * Material id is always item id + 1000, so item 505 has material 1505 and item 9202 has
     * material 10202; the SCM-link exception test and the gift test rely on this offset.
     */
    private static PromotionDetailParams param(long itemId, long auxptyId, String qty, String taxAmount) {
        PromotionDetailParams param = new PromotionDetailParams();
        param.setItemId(itemId);
        param.setMaterialId(itemId + 1000);
        param.setAuxptyId(auxptyId);
        param.setQty(new BigDecimal(qty));
        param.setTaxAmount(new BigDecimal(taxAmount));
        return param;
    }

    /**
     * The parameter list is wrapped in a new ArrayList so the helper can work on a list the test
     * does not share. Policy "P-1"/300 and the groups of mainItem later reappear on every result
     * row, which is how the tests check that header data is copied down.
     */
    private static CalculateInfoVo vo(DynamicObject mainItem, String condition, PromotionDetailParams... params) {
        CalculateInfoVo vo = new CalculateInfoVo();
        vo.setMainItem(mainItem);
        vo.setProCondition(condition);
        vo.setPrecision(2);
        vo.setParamList(new ArrayList<>(Arrays.asList(params)));
        // The total compare is derived from the rows and the condition: with AMOUNT and three rows
        // of tax 10 the allocation tests expect it to be 30, the base each row's share is measured
        // against.
        vo.setTatalCompare(PromotionCalculateHelper.calculateTotalCompare(vo.getParamList(), condition));
        vo.setMinMultiple(BigDecimal.ONE);
        vo.setPolicyNo("P-1");
        vo.setPolicyId(300L);
        return vo;
    }

    /**
     * Every main item carries group 71 and ladder 72, which the results expose as getGroupId and
     * getLadderNo.
     */
    private static DynamicObject mainItem(Object... properties) {
        DynamicObject mainItem = object("ocdpm_promotionpolicy_entry", properties);
        mainItem.set("promotiongroupno", object("ocdpm_promotiongroup", "id", 71L));
        mainItem.set("ladderno", object("ocdpm_ladder", "id", 72L));
        return mainItem;
    }

    /**
     * Renders achieved values as plain strings in row order, e.g. "[33.33, 33.33, 33.34]"; every
     * row must already have its achieved value set.
     */
    private static String achieved(List<PromotionDetailParams> params) {
        return params.stream().map(p -> p.getAchieveScalar().toPlainString()).collect(Collectors.toList()).toString();
    }

    /**
     * Flattens the rows of all calculation objects in order, so a remainder taken by the last row
     * of the last object shows at the end of the list.
     */
    private static List<PromotionDetailParams> rows(List<CalculateInfoVo> vos) {
        return vos.stream().flatMap(v -> v.getParamList().stream()).collect(Collectors.toList());
    }

    /**
     * Both policies share priority 2, currency 13 and a promote type with requirement QTY; that
     * requirement is what a built strategy reports as its condition.
     */
    private static DynamicObject policy(long id, String billNo) {
        return object("ocdpm_promotionpolicy", "id", id, "billno", billNo, "priority", 2L, "currency", object("bd_currency", "id", 13L),
                "promotetype", object("ocdpm_promotetype", "promlink", ITEM_LINK, "laddertype", "A", "promrequire", QTY, "promobject", object("ocdpm_promobject", "id", 7L)));
    }

    /**
     * An auxpty of 0 leaves the auxiliary property null, so the row matches its item under any
     * aux; a non-zero one makes the strategy key the row as "item_aux", e.g. "503_701".
     */
    private static void policyRow(DynamicObject policy, long group, String priority, String rowType, long item, long auxpty, long itemClass) {
        row(policy, "entryentity", "promotiongroupno", object("ocdpm_promotiongroup", "id", group), "ladderno", object("ocdpm_ladder", "id", 1L),
                "prioritydetail", object("ocdpm_priority", "number", priority), "rowtype", rowType, "item", object("ocdbd_iteminfo", "id", item),
                "auxpty", auxpty == 0 ? null : object("bd_auxpty", "id", auxpty), "itemclass", object("ocdbd_itemclass", "id", itemClass));
    }

    @Test
    void buildsOneStrategyPerGroupAndLadderSortedByPolicyAndDropsExceptedRows() {
        // Policy 200 has group 1 (a main row 501 with class 601 and a gift row 502) and group 2 (a
        // main row 503 with aux 701); policy 100 has one group, so three strategies are expected
        // in all.
        String main = PromotionRowTypeEnum.mainRow.getValue();
        DynamicObject later = policy(200L, "P-200");
        policyRow(later, 1L, "3", main, 501L, 0L, 601L);
        policyRow(later, 1L, "3", PromotionRowTypeEnum.giftRow.getValue(), 502L, 0L, 0L);
        policyRow(later, 2L, "5", main, 503L, 701L, 0L);
        // The first exception drops item 504 under any aux; the second drops item 505 only with
        // aux 702.
        row(later, "exceptionentry", "exceptionitem", object("ocdbd_iteminfo", "id", 504L));
        row(later, "exceptionentry", "exceptionitem", object("ocdbd_iteminfo", "id", 505L), "exceptionauxpty", object("bd_auxpty", "id", 702L));
        DynamicObject earlier = policy(100L, "P-100");
        policyRow(earlier, 1L, "1", main, 501L, 0L, 0L);

        // Policies are passed later first; the expected order puts policy 100 (P-100) before both
        // strategies of policy 200.
        List<CalculatePromotionVo> vos = PromotionCalculateHelper.buildCalculatePromotionVoList(new DynamicObject[]{later, earlier}, ITEM_LINK);

        assertEquals(Arrays.asList(100L, 200L, 200L), vos.stream().map(CalculatePromotionVo::getPolicyId).collect(Collectors.toList()));
        // The two strategies of policy 200 are not asserted to come in a fixed order, so group 1
        // is picked by its row priority number "3".
        CalculatePromotionVo group1 = vos.get(1).getGroupPrioritydetail() == 3L ? vos.get(1) : vos.get(2);
        CalculatePromotionVo group2 = group1 == vos.get(1) ? vos.get(2) : vos.get(1);
        assertTrue(group1.isItem());
        assertEquals(QTY, group1.getProCondition());
        assertEquals(Collections.singletonList(501L), group1.getMainItemIdList());
        assertEquals(Collections.singletonList(601L), group1.getMainClassIdList());
        // Only group 1 has a gift row, so group 2 is expected to have no gift list at all rather
        // than an empty one.
        assertEquals(502L, group1.getGiftList().get(0).getLong("item_id"));
        assertEquals(Collections.singletonList("503_701"), group2.getMainItemAuxList());
        assertNull(group2.getGiftList());

        // Of the four rows, 504 falls to the plain exception and 505/702 to the aux exception;
        // 505/703 and 501 stay, in input order.
        List<PromotionDetailParams> kept = PromotionCalculateHelper.getCalculateParamsDetails(group1,
                Arrays.asList(param(504L, 0L, "1", "1"), param(505L, 702L, "1", "1"), param(505L, 703L, "1", "1"), param(501L, 0L, "1", "1")));
        assertEquals(Arrays.asList(505L, 501L), kept.stream().map(PromotionDetailParams::getItemId).collect(Collectors.toList()));
    }

    @Test
    void exceptsByIdWithAuxptyAndByMaterialUnderTheScmLink() {
        CalculatePromotionVo vo = new CalculatePromotionVo();
        // With isItem false, exceptions are matched on material ids: 1504 is the material of item
        // 504 and "1505_702" that of item 505 with aux 702.
        vo.setItem(false);
        vo.setExceptionList(Collections.singletonList(1504L));
        vo.setExceptionAuxptyList(Collections.singletonList("1505_702"));
        List<PromotionDetailParams> kept = PromotionCalculateHelper.getCalculateParamsDetails(vo,
                Arrays.asList(param(504L, 0L, "1", "1"), param(505L, 702L, "1", "1"), param(505L, 703L, "1", "1")));
        assertEquals(Collections.singletonList(703L), kept.stream().map(PromotionDetailParams::getAuxptyId).collect(Collectors.toList()));
    }

    @Test
    void givesRowsTheirClassesWithAllParents() {
        // The class chain is 8003 under 8002 under 8001; the item is placed only in 8003, so its
        // parents must be found by walking up the chain.
        save(object("ocdbd_itemclass", "id", 8001L));
        save(object("ocdbd_itemclass", "id", 8002L, "parent", object("ocdbd_itemclass", "id", 8001L)));
        save(object("ocdbd_itemclass", "id", 8003L, "parent", object("ocdbd_itemclass", "id", 8002L)));
        DynamicObject item = object("ocdbd_iteminfo", "id", 9001L);
        row(item, "itemclassentity", "goodsclasssid", object("ocdbd_itemclass", "id", 8003L));
        save(item);
        // Material groups nest by long number: T01!T0101 lies under T01, while T02 is unrelated
        // and must not be picked up.
        save(object("bd_materialgroup", "id", 8101L, "number", "T01", "longnumber", "T01"));
        save(object("bd_materialgroup", "id", 8102L, "number", "T0101", "longnumber", "T01!T0101"));
        save(object("bd_materialgroup", "id", 8103L, "number", "T02", "longnumber", "T02"));
        save(object("bd_materialgroupdetail", "material", object("bd_material", "id", 10001L), "group", object("bd_materialgroup", "id", 8102L)));

        // Under ITEM_LINK the row gets its item class and all its parents; under SCM, its material
        // 10001 (9001 + 1000) sits in group 8102, which brings in its parent 8101 but not 8103.
        List<PromotionDetailParams> items = PromotionCalculateHelper.getParamsDetails(Collections.singletonList(param(9001L, 0L, "1", "1")), ITEM_LINK);
        assertEquals(new HashSet<>(Arrays.asList(8001L, 8002L, 8003L)), new HashSet<>(items.get(0).getLinkedClassList()));
        List<PromotionDetailParams> materials = PromotionCalculateHelper.getParamsDetails(Collections.singletonList(param(9001L, 0L, "1", "1")), PromoteLinkEnum.SCM.getValue());
        assertEquals(new HashSet<>(Arrays.asList(8101L, 8102L)), new HashSet<>(materials.get(0).getLinkedClassList()));
        // A material with no group detail produces no entry at all, so the map is empty.
        assertTrue(PromotionCalculateHelper.getMaterialClassListMap(Collections.singletonList(10999L)).isEmpty());
        // a group number compares as text: "05" does not pull in "005"
        save(object("bd_materialgroup", "id", 8104L, "number", "05", "longnumber", "05"));
        save(object("bd_materialgroup", "id", 8105L, "number", "005", "longnumber", "005"));
        save(object("bd_materialgroupdetail", "material", object("bd_material", "id", 10002L), "group", object("bd_materialgroup", "id", 8104L)));
        assertEquals(Collections.singleton(8104L), PromotionCalculateHelper.getMaterialClassListMap(Collections.singletonList(10002L)).get(10002L));
    }

    @Test
    void deductsByDiscountRateOnQuantityTimesPriceOrOnAmount() {
        // Under QTY the base is achieved quantity times unit price: 2 × 15.5 = 31, and 31 × 90 /
        // 100 gives 27.90 at precision 2.
        PromotionDetailParams byQty = param(1L, 0L, "2", "31");
        byQty.setAchieveScalar(new BigDecimal("2"));
        byQty.setUnitTaxPrice(new BigDecimal("15.5"));
        PromotionCalculateHelper.getCalculateDiscountRateResult(vo(mainItem("discounttate", new BigDecimal("90")), QTY, byQty));
        assertEquals(new BigDecimal("27.90"), byQty.getDeductAmount());
        assertEquals(new BigDecimal("90"), byQty.getDiscount());

        // Under AMOUNT the achieved value is the base itself: 100.05 × 90 / 100 = 90.045, which is
        // expected as 90.04, so a trailing 5 is not rounded up here.
        PromotionDetailParams byAmount = param(1L, 0L, "2", "31");
        byAmount.setAchieveScalar(new BigDecimal("100.05"));
        PromotionCalculateHelper.getCalculateDiscountRateResult(vo(mainItem("discounttate", new BigDecimal("90")), AMOUNT, byAmount));
        assertEquals(new BigDecimal("90.04"), byAmount.getDeductAmount());
    }

    @Test
    void splitsAFixedDiscountWithTheRemainderOnTheLastRow() {
        // A fixed discount of 50 at multiple 2 gives 100 to share over three rows of tax 9 each;
        // the first two get 33.33 and the last takes 100 − 66.66 = 33.34.
        CalculateInfoVo vo = vo(mainItem("fixeddisctamount", new BigDecimal("50")), QTY,
                param(1L, 0L, "1", "9"), param(2L, 0L, "1", "9"), param(3L, 0L, "1", "9"));
        List<PromotionDetailParams> rows = PromotionCalculateHelper.getDivideFixedDiscountAmountList(vo, new BigDecimal("2"));
        assertEquals("[33.33, 33.33, 33.34]", rows.stream().map(p -> p.getDeductAmount().toPlainString()).collect(Collectors.toList()).toString());
        assertEquals(new BigDecimal("100"), rows.get(0).getTotalAmount());

        // Share of a total by the row's weight: under AMOUNT 100 × 30 / 120 = 25, under QTY 1 × 4
        // / 12 = 0.333 at three places. A zero compare value gives zero instead of a division
        // error.
        PromotionDetailParams row = param(1L, 0L, "4", "30");
        assertEquals(new BigDecimal("25.00"), PromotionCalculateHelper.getAllocationDecimal(new BigDecimal("100"), new BigDecimal("120"), row, AMOUNT, 0));
        assertEquals(new BigDecimal("0.333"), PromotionCalculateHelper.getAllocationDecimal(BigDecimal.ONE, new BigDecimal("12"), row, QTY, 3));
        assertEquals(BigDecimal.ZERO, PromotionCalculateHelper.getAllocationDecimal(new BigDecimal("100"), BigDecimal.ZERO, row, AMOUNT, 2));
    }

    @Test
    void setsTheAchievedValueOfEachRowWithAndWithoutAllocation() {
        // With condition AMOUNT, buyamount 100 at multiple 1 is split by tax amount; the rows have
        // tax 10 each, so the second row's qty of 5 has no effect here.
        DynamicObject mainItem = mainItem("buyamount", new BigDecimal("100"), "buyqty", new BigDecimal("4"), "procondition", AMOUNT);
        CalculateInfoVo single = vo(mainItem, AMOUNT, param(1L, 0L, "1", "10"), param(2L, 0L, "5", "10"), param(3L, 0L, "1", "10"));
        CalculateInfoVo result = PromotionCalculateHelper.getSingleAllocationCalculateResult(single, BigDecimal.ONE, PromStrategyEnums.appointGift);
        assertEquals("[33.33, 33.33, 33.34]", achieved(result.getParamList()));
        PromotionDetailParams first = result.getParamList().get(0);
        assertEquals(71L, first.getGroupId());
        assertEquals(72L, first.getLadderNo());
        assertEquals("P-1", first.getBillNo());
        assertEquals(300L, first.getId());
        assertEquals(PromotionRowTypeEnum.mainRow.getValue(), first.getRowType());
        assertEquals(PromStrategyEnums.appointGift.getValue(), first.getPromStrategyId());
        // The source row still has no achieved value, so the result is built on copies of the
        // rows.
        assertNull(single.getParamList().get(0).getAchieveScalar());

        // over several calculation objects, the last row of all takes the remainder
        List<CalculateInfoVo> vos = new ArrayList<>();
        // Three objects of one row each, each compared against 30: each share is 100 × 10 / 30.
        for (int i = 0; i < 3; i++) {
            vos.add(vo(mainItem, AMOUNT, param(i, 0L, "1", "10")));
            vos.get(i).setTatalCompare(new BigDecimal("30"));
        }
        // With allocation the remainder crosses objects and lands on the last row of the last one;
        // without it each row simply gets its own tax amount.
        assertEquals("[33.33, 33.33, 33.34]", achieved(rows(PromotionCalculateHelper.getCalculateInfoVoResult(vos, PromStrategyEnums.pricediscountAmount, true))));
        assertEquals("[10, 10, 10]", achieved(rows(PromotionCalculateHelper.getCalculateInfoVoResult(vos, PromStrategyEnums.pricediscountAmount, false))));
        assertEquals("[10]", achieved(PromotionCalculateHelper.getSingleNoAllocationCalculateResult(vos.get(0), PromStrategyEnums.promotionPrice).getParamList()));
        // Without allocation the row's own value is taken by condition: tax amount 10 under
        // AMOUNT, quantity 5 under QTY.
        assertEquals("[5]", achieved(PromotionCalculateHelper.getSingleNoAllocationCalculateResult(vo(mainItem, QTY, param(1L, 0L, "5", "10")), PromStrategyEnums.promotionPrice).getParamList()));

        // The required total is the main item's threshold times the multiple: buyamount 100 × 3 =
        // 300 and buyqty 4 × 3 = 12.
        assertEquals(new BigDecimal("300"), PromotionCalculateHelper.getTotalAchieveScalar(mainItem, new BigDecimal("3"), AMOUNT));
        assertEquals(new BigDecimal("12"), PromotionCalculateHelper.getTotalAchieveScalar(mainItem, new BigDecimal("3"), QTY));
        // Summed over rows: quantities 1 + 5 + 1 = 7 and tax amounts 10 × 3 = 30; a null or empty
        // list yields zero.
        assertEquals(new BigDecimal("7"), PromotionCalculateHelper.getTotalAchieveScalar(single.getParamList(), QTY));
        assertEquals(new BigDecimal("30"), PromotionCalculateHelper.getTotalAchieveScalar(single.getParamList(), AMOUNT));
        assertEquals(BigDecimal.ZERO, PromotionCalculateHelper.getTotalAchieveScalar(null, AMOUNT));
        assertEquals(BigDecimal.ZERO, PromotionCalculateHelper.calculateTotalCompare(new ArrayList<>(), QTY));
    }

    @Test
    void takesTheMinimumMultipleOnlyUnderTheStrategysCycleFlag() {
        // buyqty 6 is split over rows of qty 1 and 2 (total 3), so at multiple 1 the rows get 2.00
        // and 4.00.
        DynamicObject mainItem = mainItem("buyqty", new BigDecimal("6"));
        CalculateInfoVo vo = vo(mainItem, QTY, param(1L, 0L, "1", "1"), param(2L, 0L, "2", "1"));
        vo.setMinMultiple(new BigDecimal("3"));
        List<CalculateInfoVo> vos = Collections.singletonList(vo);
        assertEquals("[2.00, 4.00]", achieved(rows(PromotionCalculateHelper.getCalculateInfoVoResult(vos, PromStrategyEnums.pricediscountAmount, true))));
        // With the cycle flag, pricediscountAmount scales by the minimum multiple 3: 18 split
        // gives 6.00 and 12.00; appointGift ignores the flag and stays at 2.00 and 4.00.
        vo.setPerPriceCycle(true);
        assertEquals("[6.00, 12.00]", achieved(rows(PromotionCalculateHelper.getCalculateInfoVoResult(vos, PromStrategyEnums.pricediscountAmount, true))));
        assertEquals("[2.00, 4.00]", achieved(rows(PromotionCalculateHelper.getCalculateInfoVoResult(vos, PromStrategyEnums.appointGift, true))));
    }

    @Test
    void computesAppointedGiftsAndGiftsOfTheBoughtItem() {
        DynamicObject policy = object("ocdpm_promotionpolicy", "id", 400L, "billno", "P-400");
        // The gift row's bill number and id come from its parent policy, 400 and "P-400".
        DynamicObject gift = row(policy, "entryentity", "item", object("ocdbd_iteminfo", "id", 9201L), "unit", object("bd_measureunits", "id", 40L),
                "thatgiftqty", new BigDecimal("2"), "thatgiftexcprice", new BigDecimal("5"), "typebetgroup", object("ocdpm_typebetgroup", "id", 8L));
        // At multiple 3 the gift quantity is 2 × 3 = 6 and the total gift price 6 × 5 = 30; a null
        // gift list gives an empty result.
        List<PromotionDetailParams> gifts = PromotionCalculateHelper.calculateAppointGifyResult(Collections.singletonList(gift), new BigDecimal("3"));
        PromotionDetailParams appointed = gifts.get(0);
        assertEquals(9201L, appointed.getItemId());
        assertEquals(40L, appointed.getUnitId());
        assertEquals("P-400", appointed.getBillNo());
        assertEquals(400L, appointed.getId());
        assertEquals(new BigDecimal("6"), appointed.getGiftQty());
        assertEquals(new BigDecimal("30"), appointed.getTotalGexPrice());
        assertEquals(8L, appointed.getTypeBetGroupId());
        assertEquals(PromStrategyEnums.appointGift.getValue(), appointed.getPromStrategyId());
        assertTrue(PromotionCalculateHelper.calculateAppointGifyResult(null, BigDecimal.ONE).isEmpty());

        // A gift of the bought item takes thisgiftqty 2 × 3 = 6, and takes material 10202 and aux
        // 703 from the bought row and group 71 from the main item.
        PromotionDetailParams own = PromotionCalculateHelper.calculateThisGifyResult(mainItem("thisgiftqty", new BigDecimal("2")),
                param(9202L, 703L, "1", "1"), new BigDecimal("3"), "P-400", 400L);
        assertEquals(new BigDecimal("6"), own.getGiftQty());
        assertEquals(10202L, own.getMaterialId());
        assertEquals(703L, own.getAuxptyId());
        assertEquals(71L, own.getGroupId());
        assertEquals(PromotionRowTypeEnum.giftRow.getValue(), own.getRowType());
        assertEquals(PromStrategyEnums.thisGift.getValue(), own.getPromStrategyId());
    }

    @Test
    void copiesCalculationObjectsWithoutTouchingTheSource() {
        // The linked class list is a mutable ArrayList so the copy can be changed and the source
        // checked for leaks.
        PromotionDetailParams source = param(1L, 0L, "2", "20");
        source.setLinkedClassList(new ArrayList<>(Collections.singletonList(8001L)));
        CalculateInfoVo vo = vo(mainItem(), QTY, source);
        vo.setThatCycleAccount(true);
        CalculateInfoVo copy = PromotionCalculateHelper.buildCalculateInfoVo(vo);
        PromotionDetailParams copied = copy.getParamList().get(0);
        // Changing the copy's quantity and class list must leave the source row unchanged, which
        // shows the row and its list were both copied.
        copied.setQty(BigDecimal.TEN);
        copied.getLinkedClassList().add(8002L);
        assertNotSame(source, copied);
        assertEquals(new BigDecimal("2"), source.getQty());
        assertEquals(Collections.singletonList(8001L), source.getLinkedClassList());
        assertTrue(copy.isThatCycleAccount());
        assertEquals(300L, copy.getPolicyId());
        assertEquals(new BigDecimal("20"), PromotionCalculateHelper.clone(source).getTaxAmount());
        // A null list yields an empty list rather than null.
        assertTrue(PromotionCalculateHelper.deepCopyParamList(null).isEmpty());
    }
}
