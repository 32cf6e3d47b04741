/*
 * Serializable holder pairing a name with a drawable and an id.
 */
package com.veltato.pet.owner.entitys.bean;

import java.io.Serializable;

/**
 * Usage: 地图类型
 */

public class MapAppEntity implements Serializable{
     public String name;
     public int drawable;
     public int id;

}
