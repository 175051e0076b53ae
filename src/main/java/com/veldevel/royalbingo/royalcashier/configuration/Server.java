package com.veldevel.royalbingo.royalcashier.configuration;

public class Server {
  /**
   * Must end with a slash so the relative paths in APIService append to it rather than replace its
   * last segment.
   */
  public static String endpoint = "https://api.example.com/api/";

  //number of cards to buy at time
  public static final int cardsPerTime = 30;
}
