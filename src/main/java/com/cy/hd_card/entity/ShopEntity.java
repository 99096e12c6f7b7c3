/*
 * Product entry for a shop listing holding image, title, price and page address. Each field has a
 * plain setter and getter and no validation.
 */
package com.cy.hd_card.entity;

public class ShopEntity extends CommonEntity {

    private String Image;       //商品图片
    private String Title;       //商品名称
    /**
     * Price is a double, so values like 0.1 are stored approximately; format it before showing it.
     */
    private double Price;        //商品价格
    private String Url;           //商品的网页地址

    public void setImage(String image) {
        Image = image;
    }

    public String getImage() {
        return Image;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTitle() {
        return Title;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getPrice() {
        return Price;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getUrl() {
        return Url;
    }


    /**
     * The output is labelled ShopMainEntity, not ShopEntity.
     */
    @Override
    public String toString() {
        return "ShopMainEntity{" +
                "Image='" + Image + '\'' +
                ", Title='" + Title + '\'' +
                ", Price=" + Price +
                ", Url='" + Url + '\'' +
                '}';
    }
}
