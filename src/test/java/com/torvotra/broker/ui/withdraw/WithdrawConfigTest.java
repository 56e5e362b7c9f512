/*
 * Checks how numbers from the server map to withdrawal states, risk reserve change kinds and
 * withdrawal status labels. FinState values 0, 1 and 2 ask for authorisation, following and an
 * identity check, 4 is OK, and an unknown 9 is invalid. It runs under Robolectric directly,
 * without the JobHost setup.
 */
package com.torvotra.broker.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvotra.broker.bean.MyWithdrawRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WithdrawConfigTest {

    @Test
    public void mapsTheStatesTheServerSends() throws Exception {
        assertTrue(WithdrawConfig.FinState.valueOf(0).isNeedAuth());
        assertTrue(WithdrawConfig.FinState.valueOf(1).isNeedAttent());
        assertTrue(WithdrawConfig.FinState.valueOf(2).isNeedIdent());
        assertEquals(WithdrawConfig.FinState.OK, WithdrawConfig.FinState.valueOf(4));
        assertTrue(WithdrawConfig.FinState.valueOf(9).isInvalid());

        // org.json accepts the unquoted key. Withdrawstate 1 reads as success and 2 as failure.
        assertEquals("提现成功", MyWithdrawRecord.fromJson(new JSONObject("{withdrawstate:1}")).getWithdrawstateStrCN());
        assertEquals("提现失败", MyWithdrawRecord.fromJson(new JSONObject("{withdrawstate:2}")).getWithdrawstateStrCN());
        // A record without withdrawstate reads as in progress.
        assertEquals("处理中", MyWithdrawRecord.fromJson(new JSONObject("{}")).getWithdrawstateStrCN());

        WithdrawConfig.RiskReserveChangeKind deduct = WithdrawConfig.RiskReserveChangeKind.valueOf(1);
        // Kind 1 is displayed and has a reason, kind 0 has no reason, and kind 7 is not displayed.
        assertTrue(deduct.isDisplay() && deduct.hasReason());
        assertFalse(WithdrawConfig.RiskReserveChangeKind.valueOf(0).hasReason());
        assertFalse(WithdrawConfig.RiskReserveChangeKind.valueOf(7).isDisplay());
    }
}
