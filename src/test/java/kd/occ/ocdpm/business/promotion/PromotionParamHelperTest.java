/*
 * Exercises PromotionParamHelper on a saved sale order: a rule maps head fields and billentry
 * fields of that bill onto a PromotionInParam. Rows that match the rule's entry filter are left
 * out of the details. The required-field check gathers every missing value into one KDBizException
 * message. saveBill and rule together provide the fixture; each test then varies the filter, the
 * link, the bill id or the input to reach a different outcome.
 */
package kd.occ.ocdpm.business.promotion;

import static kd.occ.ocdpm.business.TestData.object;
import static kd.occ.ocdpm.business.TestData.row;
import static kd.occ.ocdpm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocdpm.common.entity.PromotionInParam;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;

import org.junit.jupiter.api.Test;

class PromotionParamHelperTest {
    /**
     * Entity name used both to save the bill and as the rule's bill entity, so the rule loads the
     * bill it was built for.
     */
    private static final String BILL = "test_saleorder";
    /**
     * A fixed date makes the inspection date comparable with plain equality.
     */
    private final Date bizDate = new Date(1_700_000_000_000L);

    /** A sale order with three entry rows: qty 1, 2 and 3, on materials 31, 32 and 33. */
    private DynamicObject saveBill() {
        DynamicObject bill = object(BILL, "billno", "SO-1", "saleorg", object("bos_org", "id", 11L),
                "customer", object("ocdbd_channel", "id", 12L), "currency", object("bd_currency", "id", 13L), "bizdate", bizDate);
        for (int seq = 1; seq <= 3; seq++) {
            row(bill, "billentry", "seq", seq, "material", object("bd_material", "id", 30L + seq), "unit", object("bd_measureunits", "id", 40L),
                    "qty", new BigDecimal(seq), "taxamount", new BigDecimal(seq * 10));
        }
        return save(bill);
    }

    /** A rule of the SCM link whose params map the bill's head and its billentry rows. */
    private static DynamicObject rule(String entryFilter) {
        DynamicObject rule = object("ocdpm_promotionrule", "billentity", object("bos_entityobject", "id", BILL),
                "promlink", PromoteLinkEnum.SCM.getValue(), "entryfilter", entryFilter);
        param(rule, 1L, "saleOrgId", "A", "saleorg", null);
        param(rule, 2L, "customerId", "A", "customer", null);
        param(rule, 3L, "currencyId", "A", "currency", null);
        param(rule, 4L, "inspectionDate", "A", "bizdate", null);
        param(rule, 1104405340751064075L, "materialId", "B", "material", "billentry");
        param(rule, 5L, "unitId", "B", "unit", "billentry");
        param(rule, 6L, "qty", "B", "qty", "billentry");
        param(rule, 7L, "taxAmount", "B", "taxamount", "billentry");
        return rule;
    }

    /**
     * Head mappings (type "A") have no source entity, and entry mappings (type "B") name
     * billentry; the bill column and the query column are the same name here.
     */
    private static void param(DynamicObject rule, long id, String param, String type, String billCol, String sourceEntity) {
        row(rule, "entryentity", "combofield", object("ocdpm_promotionparam", "id", id, "param", param, "paramtype", type),
                "billcolname", billCol, "querycolname", billCol, "sourceentity", sourceEntity);
    }

    /**
     * Details are sorted by seq because the tests compare them against entry rows by position.
     */
    private static List<PromotionDetailParams> bySeq(PromotionInParam input) {
        return input.getDetailParams().stream().sorted((a, b) -> a.getSeq() - b.getSeq()).collect(Collectors.toList());
    }

    @Test
    void buildsTheInputFromASavedBillAndLeavesOutTheEntriesTheFilterMatches() {
        DynamicObject bill = saveBill();
        long billId = (Long) bill.getPkValue();

        PromotionInParam input = PromotionParamHelper.buildPromotionRuleInputParams(rule(null), BILL, billId);

        assertEquals(11L, input.getSaleOrgId());
        assertEquals(12L, input.getCustomerId());
        assertEquals(13L, input.getCurrencyId());
        assertEquals(bizDate, input.getInspectionDate());
        List<PromotionDetailParams> details = bySeq(input);
        assertEquals(3, details.size());
        for (int i = 0; i < 3; i++) {
            DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(i);
            assertEquals(i + 1, details.get(i).getSeq());
            assertEquals(entry.getPkValue(), details.get(i).getEntryId());
            assertEquals(31L + i, details.get(i).getMaterialId());
            assertEquals(40L, details.get(i).getUnitId());
            // Compared with compareTo, since the loaded decimals may carry a different scale from
            // new BigDecimal(i + 1).
            assertEquals(0, new BigDecimal(i + 1).compareTo(details.get(i).getQty()));
            assertEquals(0, new BigDecimal(10 * (i + 1)).compareTo(details.get(i).getTaxAmount()));
        }

        // Only row 1 (qty 1, material 31) meets the filter; row 2 has material 32 and row 3 has
        // qty 3. The matched row is dropped, leaving seqs 2 and 3.
        input = PromotionParamHelper.buildPromotionRuleInputParams(rule("billentry.qty < 3 and billentry.material.id != 32"), BILL, billId);
        assertEquals(2, input.getDetailParams().size());
        assertEquals("[2, 3]", bySeq(input).stream().map(d -> d.getSeq()).collect(Collectors.toList()).toString());
    }

    @Test
    void checksTheRequiredFieldsAndReportsEveryMissingOneInOneMessage() {
        PromotionInParam input = PromotionParamHelper.buildPromotionRuleInputParams(rule(null), BILL, (Long) saveBill().getPkValue());
        // A complete input passes without an exception.
        PromotionParamHelper.checkParamsMustInput(input);

        // A customer id of 0 counts as missing, as do a zero and a null quantity.
        input.setCustomerId(0L);
        // bySeq builds a new list of the same detail objects, so these changes reach the input
        // being checked.
        bySeq(input).get(1).setQty(BigDecimal.ZERO);
        bySeq(input).get(2).setQty(null);
        String message = assertThrows(KDBizException.class, () -> PromotionParamHelper.checkParamsMustInput(input)).getMessage();
        assertTrue(message.contains("表头数据客户/订货渠道不能为空"), message);
        assertTrue(message.contains("第2行分录数据购买数量不能为空"), message);
        assertTrue(message.contains("第3行分录数据购买数量不能为空"), message);
        // The message names only what is missing: neither the sale org nor row 1 may appear.
        assertTrue(!message.contains("销售组织") && !message.contains("第1行"), message);
    }

    @Test
    void refusesWhatItCannotBuildOrCheck() {
        long billId = (Long) saveBill().getPkValue();
        assertMessage("没有匹配到促销规则", () -> PromotionParamHelper.buildPromotionRuleInputParams(null, BILL, billId));
        assertMessage("适用单据标识不允许为空", () -> PromotionParamHelper.buildPromotionRuleInputParams(rule(null), "", billId));
        DynamicObject itemLinkRule = rule(null);
        // The mappings here are SCM-style, so switching the link to "B" makes the entry-field
        // mapping fail.
        itemLinkRule.set("promlink", "B");
        assertMessage("映射分录字段有误", () -> PromotionParamHelper.buildPromotionRuleInputParams(itemLinkRule, BILL, billId));
        assertMessage("单据数据不存在或已被删除", () -> PromotionParamHelper.buildPromotionRuleInputParams(rule(null), BILL, -1L));
        // Every row has qty of at least 1, so the filter removes all entries and none are left to
        // build.
        assertMessage("分录数据为空", () -> PromotionParamHelper.buildPromotionRuleInputParams(rule("billentry.qty >= 1"), BILL, billId));
        // An unknown operator in the filter is reported as a filter error, not passed through.
        assertMessage("过滤条件有误", () -> PromotionParamHelper.buildPromotionRuleInputParams(rule("billentry.qty ~ 1"), BILL, billId));

        assertMessage("促销服务入参数据有误", () -> PromotionParamHelper.checkParamsMustInput(null));
        PromotionInParam noDetails = new PromotionInParam();
        noDetails.setDetailParams(new ArrayList<>());
        assertMessage("促销服务入参分录数据有误", () -> PromotionParamHelper.checkParamsMustInput(noDetails));
    }

    /**
     * Requires a KDBizException whose message contains the expected text, and prints the whole
     * message on failure.
     */
    private static void assertMessage(String expected, Runnable call) {
        String message = assertThrows(KDBizException.class, call::run).getMessage();
        assertTrue(message.contains(expected), message);
    }
}
