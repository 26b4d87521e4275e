/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.dalvivo.GOOSEE.bean;

public class PushNumEvent {
}
