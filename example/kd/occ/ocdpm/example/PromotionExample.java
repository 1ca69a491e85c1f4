/*
 * Runs three uses of the promotion and retail-price module in order, each on data it saves first.
 * It saves a two-row sale order and maps it through a promotion rule into a PromotionInParam,
 * which it then checks. It then splits a fixed discount of 45 over those rows by putting the
 * input's detail rows into a CalculateInfoVo. Last, it saves two channels that sell one barcode,
 * distributes a price list to both, and cancels one of them. The helpers at the bottom build
 * objects from name-value pairs and save them through the platform's save operation, and any step
 * that reads an id comes after the save that gives it.
 */
package kd.occ.ocdpm.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.common.entity.PromotionDetailParams;
import kd.occ.ocdpm.business.promotion.PromotionCalculateHelper;
import kd.occ.ocdpm.business.promotion.PromotionParamHelper;
import kd.occ.ocdpm.business.retailprice.RetailItemPriceHelper;
import kd.occ.ocdpm.common.entity.CalculateInfoVo;
import kd.occ.ocdpm.common.entity.PromotionInParam;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;
import kd.occ.ocdpm.common.enums.PromotionTypeEnum;
import kd.occ.ocdpm.common.retailprice.vo.DistributeOpResult;

/**
 * Example: saves a small data set into the stand-in host (stubs/), then uses the module as a caller does.
 */
public class PromotionExample {

    public static void main(String[] args) {
        // a sale order of two rows, and a promotion rule that maps it to the promotion service's input
        DynamicObject bill = object("example_saleorder", "saleorg", object("bos_org", "id", 11L), "customer", object("ocdbd_channel", "id", 21L),
                "currency", object("bd_currency", "id", 13L), "bizdate", new Date());
        row(bill, "billentry", "seq", 1, "material", object("bd_material", "id", 31L), "unit", object("bd_measureunits", "id", 40L), "qty", new BigDecimal("2"), "taxamount", new BigDecimal("60"));
        row(bill, "billentry", "seq", 2, "material", object("bd_material", "id", 32L), "unit", object("bd_measureunits", "id", 40L), "qty", new BigDecimal("1"), "taxamount", new BigDecimal("30"));
        // Saved before the rule input is built, because the builder is handed this bill's primary
        // key, which only exists once it is saved.
        save(bill);
        // billentity names the sale order's entity built above, and promlink takes the supply
        // chain link code "A".
        DynamicObject rule = object("ocdpm_promotionrule", "billentity", object("bos_entityobject", "id", "example_saleorder"), "promlink", PromoteLinkEnum.SCM.getValue());
        // Each row holds an id, a parameter name, a type and a column. Type A names match
        // PromotionInParam's properties and type B names match PromotionDetailParams' fields. The
        // column serves as both the bill column and the query column.
        String[][] params = {{"1", "saleOrgId", "A", "saleorg"}, {"2", "customerId", "A", "customer"}, {"3", "currencyId", "A", "currency"}, {"4", "inspectionDate", "A", "bizdate"},
                {"1104405340751064075", "materialId", "B", "material"}, {"5", "unitId", "B", "unit"}, {"6", "qty", "B", "qty"}, {"7", "taxAmount", "B", "taxamount"}};
        for (String[] param : params) {
            // Only type B parameters get billentry as their source entity, while header parameters
            // get null; each id must parse as a long, or parseLong throws.
            row(rule, "entryentity", "combofield", object("ocdpm_promotionparam", "id", Long.parseLong(param[0]), "param", param[1], "paramtype", param[2]),
                    "billcolname", param[3], "querycolname", param[3], "sourceentity", "B".equals(param[2]) ? "billentry" : null);
        }
        // The cast needs the saved key to be a Long; any other key type throws ClassCastException
        // here.
        PromotionInParam input = PromotionParamHelper.buildPromotionRuleInputParams(rule, "example_saleorder", (Long) bill.getPkValue());
        PromotionParamHelper.checkParamsMustInput(input);
        // Prints only after the check returns, showing the header ids and the number of detail
        // rows.
        System.out.printf("Promotion input: sale org %d, customer %d, currency %d, %d rows (checked)%n",
                input.getSaleOrgId(), input.getCustomerId(), input.getCurrencyId(), input.getDetailParams().size());

        // a fixed discount of 45 split over the rows by their amounts
        CalculateInfoVo calculateInfo = new CalculateInfoVo();
        // Only fixeddisctamount is set on the policy entry, and its 45 is the amount to share out.
        calculateInfo.setMainItem(object("ocdpm_promotionpolicy_entry", "fixeddisctamount", new BigDecimal("45")));
        calculateInfo.setParamList(input.getDetailParams());
        calculateInfo.setProCondition(PromotionTypeEnum.amount.getValue());
        // The literal "B" equals PromotionTypeEnum.amount's value, which keeps it in step with the
        // condition set just above.
        calculateInfo.setTatalCompare(PromotionCalculateHelper.calculateTotalCompare(input.getDetailParams(), "B"));
        calculateInfo.setPrecision(2);
        // The rows hold 60 and 30 of a 90 total, so shared by amount, 45 comes to 30 for row 1 and
        // 15 for row 2. Each result prints its seq, amount and deduction.
        for (PromotionDetailParams row : PromotionCalculateHelper.getDivideFixedDiscountAmountList(calculateInfo, BigDecimal.ONE)) {
            System.out.printf("Row %d, amount %s: deduct %s%n", row.getSeq(), row.getTaxAmount(), row.getDeductAmount());
        }

        // a retail price list distributed to two channels that sell its barcode, then cancelled for one
        DynamicObject priceList = object("ocdpm_retailpricelist", "billno", "RP-001", "currency", object("bd_currency", "id", 13L), "rpcheckbox", true);
        row(priceList, "pricedetailentity", "barcode", object("ocdbd_barcode", "id", 61L));
        save(object("bos_billtype", "id", 1041388752234404864L));
        // Creates channels 51 and 52, both with currency 13 as on the price list and sale org 11
        // as on the bill.
        for (long channelId = 51L; channelId <= 52L; channelId++) {
            save(object("ocdbd_channel", "id", channelId, "name", "Channel " + channelId, "currency", object("bd_currency", "id", 13L), "saleorg", object("bos_org", "id", 11L)));
            // Links each channel to barcode 61, the same barcode as on the price list's detail
            // row.
            save(object("ocdbd_itemsale_content", "customer", object("ocdbd_channel", "id", channelId), "barcodeid", object("ocdbd_barcode", "id", 61L)));
            // Each channel also becomes a branch row in the price list's tree entry, added before
            // the price list is saved.
            row(priceList, "treeentryentity", "branch", object("ocdbd_channel", "id", channelId));
        }
        // Saved only after both branch rows are in; its key is kept as Object and passed on
        // unchanged.
        Object priceListId = save(priceList).getPkValue();
        for (DistributeOpResult result : RetailItemPriceHelper.distributeItemPriceToBranches(priceListId, Arrays.asList(51L, 52L))) {
            System.out.println("Distribute: " + result.getOpMessage());
        }
        // The count is printed before and after cancelling channel 52, so the two lines show what
        // the cancel changed.
        System.out.println("Distributed channels: " + RetailItemPriceHelper.getDistributedBranchList(priceListId).size());
        // Cancels for channel 52 alone, passed as a one-element list.
        for (DistributeOpResult result : RetailItemPriceHelper.cancelDistribute(Collections.singletonList(52L), priceListId)) {
            System.out.println("Cancel: " + result.getOpMessage());
        }
        System.out.println("Distributed channels: " + RetailItemPriceHelper.getDistributedBranchList(priceListId).size());
    }

    /**
     * Creates an empty object of the named entity and sets its properties from alternating name
     * and value arguments.
     */
    private static DynamicObject object(String entity, Object... properties) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), properties);
    }

    private static void row(DynamicObject owner, String entry, Object... properties) {
        // The new row takes the entry collection's own row type so that it fits that entry; unlike
        // the object helper, it returns nothing.
        owner.getDynamicObjectCollection(entry).add(fill(new DynamicObject(owner.getDynamicObjectCollection(entry).getDynamicObjectType()), properties));
    }

    private static DynamicObject save(DynamicObject object) {
        // Runs the save operation under the object's own entity name and returns the same object,
        // so a caller can read its key right away, as the price list save does.
        OperationServiceHelper.executeOperate("save", object.getDataEntityType().getName(), new DynamicObject[]{object}, OperateOption.create());
        return object;
    }

    private static DynamicObject fill(DynamicObject object, Object[] properties) {
        // Steps two at a time: an odd argument count sends properties[i + 1] out of bounds, and a
        // name that is not a String fails the cast.
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        return object;
    }
}
