/*
 * Parses filter text into a QFilter by matching conditions one after another from the start of the
 * text, joining each to the previous one with and.
 */
package kd.occ.ocdpm.common.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 过滤条件工具类
 */
public class FilterConditionUtil {
    /**
     * 一个条件：属性 比较符 值，值为数字或单引号字符串，条件之间以 and 连接
     */
    private static final Pattern CONDITION = Pattern.compile(
            "\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<)\\s*(?:'([^']*)'|(-?\\d+(?:\\.\\d+)?))\\s*(?:and\\s+|$)", Pattern.CASE_INSENSITIVE);

    /**
     * 将过滤条件文本转为实体的过滤条件，如 billentry.qty < 2 and billentry.material.number = 'M02'
     * @param entityNumber 实体标识
     * @param filterText 过滤条件文本
     * @return 过滤条件，文本为空时为null
     */
    public static QFilter translateInfoSqlFilter(String entityNumber, String filterText) {
        // Blank text, including text that is only whitespace, gives no filter at all.
        if (StringUtils.isBlank(filterText)) {
            return null;
        }
        QFilter filter = null;
        Matcher matcher = CONDITION.matcher(filterText);
        int start = 0;
        while (start < filterText.length()) {
            // find(start) may match further along the text, so requiring start() == start rejects
            // any skipped text, such as an or or a parenthesis.
            if (!matcher.find(start) || matcher.start() != start) {
                throw new KDBizException(String.format(ResManager.loadKDString("实体%1$s的过滤条件有误：%2$s", "FilterConditionUtil_0", "occ-ocdpm-common"), entityNumber, filterText));
            }
            // Group 4 is an unquoted number, kept as a BigDecimal; otherwise group 3 is the quoted
            // text without its quotes, so 'M02' gives M02.
            Object value = matcher.group(4) != null ? new BigDecimal(matcher.group(4)) : matcher.group(3);
            QFilter condition = new QFilter(matcher.group(1), matcher.group(2), value);
            filter = filter == null ? condition : filter.and(condition);
            // end() falls after the consumed and, or at the end of the text, which is where the
            // next condition must begin.
            start = matcher.end();
        }
        return filter;
    }
}
