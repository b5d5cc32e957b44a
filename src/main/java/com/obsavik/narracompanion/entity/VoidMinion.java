/*
 * Lets any minion expose its bond so allies can compare summoners.
 */
package com.obsavik.narracompanion.entity;

public interface VoidMinion {
    VoidMinionBond bond();
}
