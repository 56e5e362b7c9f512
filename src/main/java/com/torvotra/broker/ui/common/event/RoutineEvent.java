/*
 * Carries one routine check, as a JSON object, between event subscribers.
 */
package com.torvotra.broker.ui.common.event;

import org.json.JSONObject;

/**
 * 例行检查项(CheckService 发出，MainActivity 弹框提示)
 */
public class RoutineEvent {
    public JSONObject check;
}
