/*
 * Immutable event naming the portfolio symbol whose details should open.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 查看组合详情
 */
public class PortfolioDetailEvent {
    public final String portfolioSymbol;

    public PortfolioDetailEvent(String portfolioSymbol) {
        this.portfolioSymbol = portfolioSymbol;
    }
}
