// Stand-in for Google Analytics' ecommerce Product (the SDK is not served here): a sold item.
package com.google.android.gms.analytics.ecommerce;

public class Product
{
    public String name;
    public double price;

    public Product setName(String name)
    {
        this.name = name;
        return this;
    }

    public Product setPrice(double price)
    {
        this.price = price;
        return this;
    }

    @Override
    public String toString()
    {
        return "Product{name=" + name + ", price=" + price + "}";
    }
}
