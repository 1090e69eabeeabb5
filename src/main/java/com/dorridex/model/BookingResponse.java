package com.dorridex.model;

public class BookingResponse {
    public String username;
    public String password;
    public int orderId;
}
