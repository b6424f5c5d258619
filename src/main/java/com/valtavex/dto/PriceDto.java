/*
 * Reply envelope holding Price entries, read from "datas" by the field's own name.
 */
package com.valtavex.dto;

import com.valtavex.module.Price;

import java.util.ArrayList;

public class PriceDto extends BaseDto {
    private static final long serialVersionUID = 1L;
    public ArrayList<Price> datas;
}
