/*
 * Plain data holder for one shopping product: name, category, comment, quantity, list position,
 * two prices, a unit of weight, a timestamp and two flags. Both constructors start from reset,
 * which uses -1 for position and unit of weight as the "not set" value. The string setters trim
 * their input, and quantity is never stored below zero.
 */
package de.selletro.Product;

public class Product {
    private String category;
    private String name;
    private String comment;
    private double quantity;
    private int position;
    private double unitPrice;
    private double weightPrice;
    private long timestamp;
    private int unitOfWeight;
    private boolean saveAndLearn;
    private boolean isFavorite;

    public Product(){
        reset();
    }

    public Product(String pName){
        reset();
        setName(pName);
    }

    public String getCategory(){
        return category;
    }

    public boolean isFavorite(){
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite){
        this.isFavorite = isFavorite;
    }

    public void setCategory(String category){
        this.category = category.trim();
    }

    public int getUnitOfWeight(){
        return unitOfWeight;
    }

    public void setUnitOfWeight(int pUOM){
        unitOfWeight = pUOM;
    }

    /**
     * Trims before storing, so " Milk " is kept as "Milk"; a null argument throws
     * NullPointerException, as do the other trimming setters.
     */
    public void setName(String pName){
        name = pName.trim();
    }

    public String getComment(){
    	return comment;
    }
    
    public boolean isSaveAndLearn(){
        return saveAndLearn;
    }
    
    public void setSaveAndLearn(boolean pSaveAndLearn){
        saveAndLearn = pSaveAndLearn;
    }
    
    public void setComment(String pComment){
    	comment = pComment.trim();
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * Negative input is stored as 0 (for example -2.5 becomes 0); any value from 0 upward is kept
     * as given.
     */
    public void setQuantity(double pQuantity){
        if(pQuantity >= 0)
            quantity = pQuantity;
        else
            quantity = 0;
    }
    
    public void setPosition(int pPosition){
        position = pPosition;
    }
    
    public int getPosition(){
        return position;
    }
    
    public void increaseQuantity(){
        quantity++;
    }
    
    /**
     * Clamped at zero after the decrement: 0.5 becomes -0.5 and is then set to 0, and 0 stays 0.
     */
    public void decreaseQuantity(){
        quantity--;
        if(quantity < 0)
            quantity = 0;
    }
    
    public double getQuantity(){
        return quantity;
    }
    //when UoW is set, set the price for weight only
    public void setPrice(double pPrice){
    	// A unit of weight of -1 means none, so the price goes to unitPrice; any value of 0 or
    	// above sends it to weightPrice.
    	if(this.getUnitOfWeight() > -1)
            weightPrice = pPrice;
        else
            unitPrice = pPrice;
    }
    //choose the price to be set by the parameter
    public void setPrice(double pPrice, boolean pbForWeight){
    	if(pbForWeight)
            weightPrice = pPrice;
        else
            unitPrice = pPrice;
    }
    
    public double getPrice(boolean pbForWeight){
    	if(pbForWeight)
            return weightPrice;
        else
            return unitPrice;
    }
    
    public void setTimeStampOfLastChange(long pTimeStamp){
        timestamp = pTimeStamp;
    }
    
    public long getTimeStampOfLastChange(){
        return timestamp;
    }
    
    public void reset(){
        category = "";
        name = "";
        quantity = 0;
        position = -1;
        comment = "";
        unitPrice = 0;
        weightPrice = 0.0;
        timestamp = 0;
        saveAndLearn = true;
        unitOfWeight = -1;
        isFavorite = false;
    }

    /**
     * Returns only 0 or -1, so this tests equality rather than giving an order. Name and comment
     * are compared case-sensitively and quantity exactly; category, prices, position and flags are
     * ignored.
     */
    public int compare(Product pProduct){
        if(!this.getName().equals(pProduct.getName()))
            return -1;
        if(this.getQuantity() != pProduct.getQuantity())
            return -1;
        if(!this.getComment().equals(pProduct.getComment()))
            return -1;
        return 0;
    }

}
