/*
 * Reply envelope holding Product entries, read from "datas" by the field's own name.
 */
package com.valtavex.dto;

import com.valtavex.module.Product;

import java.util.ArrayList;

public class ProductDto extends BaseDto {
    private static final long serialVersionUID = 1L;
    public ArrayList<Product> datas;
}
