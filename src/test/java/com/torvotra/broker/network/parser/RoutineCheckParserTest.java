/*
 * Checks that RoutineCheckParser takes the notice count and list from a response's data object,
 * and that a response without data sets only its code.
 */
package com.torvotra.broker.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class RoutineCheckParserTest {

    @Test
    public void readsTheRoutineNoticesWrappedInData() throws Exception {
        RoutineCheckParser p = new RoutineCheckParser();
        p.parser(new JSONObject("{code:0,msg:'ok',data:{msg_count:2,msg_list:[{action:5},{action:8}]}}"));
        assertEquals(2, p.count);
        assertEquals(8, p.checkDatas.get(1).getInt("action"));

        RoutineCheckParser empty = new RoutineCheckParser();
        // An error answer has no data, so the notice list is left null, not empty.
        empty.parser(new JSONObject("{code:-1000,msg:'expired'}"));
        assertEquals(-1000, empty.code);
        assertNull(empty.checkDatas);
    }
}
