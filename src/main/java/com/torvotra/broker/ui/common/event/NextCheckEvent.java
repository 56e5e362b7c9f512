package com.torvotra.broker.ui.common.event;

/**
 * 当前例行检查已处理，继续下一项(CheckService 接收)
 */
public class NextCheckEvent {
}
