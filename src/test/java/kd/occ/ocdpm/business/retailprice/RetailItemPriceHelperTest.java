/*
 * Exercises RetailItemPriceHelper on a head-office retail price list shared out to channels. Each
 * distribution creates a copy of the list tied to the source by sourcebillid and channel, and
 * marks that branch row as distributed. A failing channel is reported in its own result and
 * creates no copy. Cancelling deletes a channel's copy unless the copy is audited. prepare builds
 * a fresh list and channels for each test from its own base id, so the tests never share data.
 */
package kd.occ.ocdpm.business.retailprice;

import static kd.occ.ocdpm.business.TestData.object;
import static kd.occ.ocdpm.business.TestData.row;
import static kd.occ.ocdpm.business.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocdpm.common.retailprice.vo.DistributeOpResult;

import org.junit.jupiter.api.Test;

class RetailItemPriceHelperTest {
    private static final String PRICE_LIST = "ocdpm_retailpricelist";
    private static final long BILL_TYPE = 1041388752234404864L;

    static {
        // Stored once before any test, so generated lists can carry this bill type.
        save(object("bos_billtype", "id", BILL_TYPE, "name", "分销零售价目表"));
    }

    /**
     * Channels base+1 to base+5, each sold to by the price list: +1 sells its barcode 1, +2 has another currency,
     * +3 an empty catalog, +4 no barcode in common, +5 no sale org; +6 sells its barcode 2.
     * @return the pk of the price list
     */
    private static Object prepare(long base) {
        // Indexed by channel offset 1 to 6, with index 0 unused and 0 meaning no catalog entry.
        // The list sells base+101 and base+102; channel 4's base+199 is not on it, and channel 5
        // has a matching barcode but fails on its missing sale org.
        long[] barcodes = {0, base + 101, 0, 0, base + 199, base + 101, base + 102};
        DynamicObject priceList = object(PRICE_LIST, "billno", "RP-" + base, "currency", object("bd_currency", "id", 13L),
                "department", object("bos_adminorg", "id", 15L), "effectdate", new Date(), "rpcheckbox", true, "p5checkbox", true);
        for (int i = 1; i <= 6; i++) {
            long channelId = base + i;
            // Channel 2 has currency 14 against the list's 13; every other channel with a sale org
            // uses org base+50, e.g. 1050 for base 1000.
            save(object("ocdbd_channel", "id", channelId, "name", "渠道" + i, "currency", object("bd_currency", "id", i == 2 ? 14L : 13L),
                    "saleorg", i == 5 ? null : object("bos_org", "id", base + 50)));
            if (barcodes[i] != 0) {
                save(object("ocdbd_itemsale_content", "customer", object("ocdbd_channel", "id", channelId),
                        "itemid", object("ocdbd_iteminfo", "id", barcodes[i] + 1000), "barcodeid", object("ocdbd_barcode", "id", barcodes[i])));
            }
            row(priceList, "treeentryentity", "seq", i, "branch", object("ocdbd_channel", "id", channelId));
        }
        row(priceList, "pricedetailentity", "barcode", object("ocdbd_barcode", "id", base + 101));
        row(priceList, "pricedetailentity", "barcode", object("ocdbd_barcode", "id", base + 102));
        return save(priceList).getPkValue();
    }

    /**
     * Returns null when no copy exists for that source and channel.
     */
    private static DynamicObject generatedList(Object sourceId, long channelId) {
        QFilter filter = new QFilter("sourcebillid", "=", sourceId).and("channel", "=", channelId);
        return BusinessDataServiceHelper.loadSingleFromCache(PRICE_LIST, "id", filter.toArray());
    }

    private static List<Object> branches(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getDynamicObject("branch").getPkValue()).collect(Collectors.toList());
    }

    @Test
    void distributesTheListToAChannelWithABarcodeInCommon() {
        Object sourceId = prepare(1000L);

        List<DistributeOpResult> results = RetailItemPriceHelper.distributeItemPriceToBranches(sourceId, Collections.singletonList(1001L));

        assertEquals(1, results.size());
        assertTrue(results.get(0).isStatus());
        assertEquals("渠道1 渠道价目表分配成功", results.get(0).getOpMessage());
        DynamicObject generated = generatedList(sourceId, 1001L);
        assertEquals("RP-1000", generated.getString("sourcebillno"));
        // The generated list's org is the channel's sale org, base 1000 + 50.
        assertEquals(1050L, generated.getLong("org_id"));
        assertEquals(BILL_TYPE, generated.getLong("billtype_id"));
        assertTrue(generated.getBoolean("isdistributed") && generated.getBoolean("rpcheckbox") && generated.getBoolean("p5checkbox"));
        // The flags set on the source are carried over; fpcheckbox was never set, so it stays
        // false.
        assertFalse(generated.getBoolean("fpcheckbox"));
        // The copy holds only the branch it was made for, not all six.
        assertEquals(Collections.singletonList(1001L), branches(generated.getDynamicObjectCollection("treeentryentity")));
        assertTrue(generated.getDynamicObjectCollection("treeentryentity").get(0).getBoolean("hasdistributed"));
    }

    @Test
    void listsTheDistributedAndTheNotDistributedChannels() {
        Object sourceId = prepare(2000L);
        // Channel 2002 fails on its currency, so only 2001 and 2006 are distributed.
        RetailItemPriceHelper.distributeItemPriceToBranches(sourceId, Arrays.asList(2001L, 2006L, 2002L));

        // The source list keeps all six branch rows whatever was distributed.
        assertEquals(6, RetailItemPriceHelper.getAllBranchList(sourceId).getDynamicObjectCollection("treeentryentity").size());
        assertEquals(Arrays.asList(2001L, 2006L), branches(RetailItemPriceHelper.getDistributedBranchList(sourceId)));
        assertEquals(Arrays.asList(2002L, 2003L, 2004L, 2005L), branches(RetailItemPriceHelper.getNotDistributedBranchList(sourceId)));
        // An unknown source id gives an empty list rather than an error.
        assertTrue(RetailItemPriceHelper.getDistributedBranchList(-1L).isEmpty());
    }

    @Test
    void cancelsADistributionButKeepsAnAuditedList() {
        Object sourceId = prepare(3000L);
        RetailItemPriceHelper.distributeItemPriceToBranches(sourceId, Arrays.asList(3001L, 3006L));
        DynamicObject audited = generatedList(sourceId, 3006L);
        // Status "C" marks the copy for channel 3006 as audited, which blocks its cancellation.
        audited.set("billstatus", "C");
        SaveServiceHelper.update(new DynamicObject[]{audited});

        // Results come in the order of the channels passed: 3001 is cancelled and 3006 refused.
        List<DistributeOpResult> results = RetailItemPriceHelper.cancelDistribute(Arrays.asList(3001L, 3006L), sourceId);

        assertEquals(Arrays.asList("渠道1价目表取消分配成功。", "渠道6价目表已审核，不允许取消分配，可先进行反审核，再取消分配。"),
                results.stream().map(DistributeOpResult::getOpMessage).collect(Collectors.toList()));
        assertEquals(3001L, results.get(0).getBranch().getPkValue());
        assertNull(generatedList(sourceId, 3001L));
        assertEquals("C", generatedList(sourceId, 3006L).getString("billstatus"));
        assertEquals(Collections.singletonList(3006L), branches(RetailItemPriceHelper.getDistributedBranchList(sourceId)));
        // Unlike distribution, cancelling with no channels throws instead of returning a failure
        // result.
        assertThrows(KDBizException.class, () -> RetailItemPriceHelper.cancelDistribute(new ArrayList<>(), sourceId));
    }

    @Test
    void refusesChannelsItCannotDistributeTo() {
        Object sourceId = prepare(4000L);

        // Five channel ids give four results: one each for channels 2 to 5, in order, while 4999
        // is not a branch of the list and adds none.
        List<DistributeOpResult> results = RetailItemPriceHelper.distributeItemPriceToBranches(sourceId, Arrays.asList(4002L, 4003L, 4004L, 4005L, 4999L));

        assertEquals(Arrays.asList("渠道2渠道结算币别与总部币别不一致，无法分配。", "门店渠道3经营目录下无商品，分配失败",
                "当前门店渠道4：总部价目表中的商品不在商品经营目录中，分配失败", "第4行渠道对应组织有误，分配价目表失败。"),
                results.stream().map(DistributeOpResult::getOpMessage).collect(Collectors.toList()));
        assertTrue(results.stream().noneMatch(DistributeOpResult::isStatus));
        assertTrue(RetailItemPriceHelper.getDistributedBranchList(sourceId).isEmpty());
        // An empty channel list and an unknown price list each come back as a single failure
        // result rather than an exception.
        assertEquals("分配渠道数据有误，请检查是否已选择了分配渠道。",
                RetailItemPriceHelper.distributeItemPriceToBranches(sourceId, new ArrayList<>()).get(0).getOpMessage());
        assertEquals("价目表数据有误，请检查是否已被删除。",
                RetailItemPriceHelper.distributeItemPriceToBranches(-1L, Collections.singletonList(4001L)).get(0).getOpMessage());
    }
}
