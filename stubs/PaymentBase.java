/*
 * Stand-in for the premium-SMS billing channel. No SMS service exists here, so it always answers
 * unpaid: isAvailable() is false and send() delivers nothing; it only lets the caller refresh.
 */
public abstract class PaymentBase
  implements Runnable
{
  public boolean noSms;
  
  public void run()
  {
    refresh();
  }
  
  public void send(String number, String text)
  {
    new Thread(this).start();
  }
  
  public boolean isAvailable()
  {
    return false;
  }
  
  public abstract void refresh();
}
