/**
 * Gives sine and cosine for whole degrees from a 91-entry table per function covering 0 to 90,
 * filled once when the class loads. Each method first brings any int angle into 0..359 by whole
 * turns. It then uses symmetry to fold the angle onto an index in that quarter turn and applies
 * the matching sign. Results are table values, so they carry the table's rounding.
 */
public final class SinCosTable {

  /**
   * Index i holds the value for i degrees, and both arrays run 0 to 90 inclusive.
   */
  public static double[] sinTable = new double[91];
  public static double[] cosTable = new double[91];
  
  static {
    // Every entry is set here during class initialisation, before any method can read the tables.
    sinTable[0]=0.0;cosTable[0]=1.0;sinTable[1]=0.0174436;cosTable[1]=0.999848;
    sinTable[2]=0.0348818;cosTable[2]=0.999391;sinTable[3]=0.0523094;cosTable[3]=0.998631;
    sinTable[4]=0.0697212;cosTable[4]=0.997567;sinTable[5]=0.0871117;cosTable[5]=0.996199;
    sinTable[6]=0.104476;cosTable[6]=0.994527;sinTable[7]=0.121808;cosTable[7]=0.992554;
    sinTable[8]=0.139103;cosTable[8]=0.990278;sinTable[9]=0.156356;cosTable[9]=0.987701;
    sinTable[10]=0.173561;cosTable[10]=0.984823;sinTable[11]=0.190713;cosTable[11]=0.981646;
    sinTable[12]=0.207808;cosTable[12]=0.97817;sinTable[13]=0.224839;cosTable[13]=0.974396;
    sinTable[14]=0.241802;cosTable[14]=0.970326;sinTable[15]=0.258691;cosTable[15]=0.96596;
    sinTable[16]=0.275501;cosTable[16]=0.961301;sinTable[17]=0.292228;cosTable[17]=0.956349;
    sinTable[18]=0.308866;cosTable[18]=0.951106;sinTable[19]=0.325409;cosTable[19]=0.945573;
    sinTable[20]=0.341854;cosTable[20]=0.939753;sinTable[21]=0.358194;cosTable[21]=0.933647;
    sinTable[22]=0.374426;cosTable[22]=0.927257;sinTable[23]=0.390544;cosTable[23]=0.920584;
    sinTable[24]=0.406543;cosTable[24]=0.913632;sinTable[25]=0.422418;cosTable[25]=0.906401;
    sinTable[26]=0.438164;cosTable[26]=0.898895;sinTable[27]=0.453778;cosTable[27]=0.891115;
    sinTable[28]=0.469253;cosTable[28]=0.883064;sinTable[29]=0.484585;cosTable[29]=0.874744;
    sinTable[30]=0.49977;cosTable[30]=0.866158;sinTable[31]=0.514803;cosTable[31]=0.857309;
    sinTable[32]=0.529679;cosTable[32]=0.848198;sinTable[33]=0.544394;cosTable[33]=0.83883;
    sinTable[34]=0.558943;cosTable[34]=0.829206;sinTable[35]=0.573323;cosTable[35]=0.81933;
    sinTable[36]=0.587528;cosTable[36]=0.809204;sinTable[37]=0.601554;cosTable[37]=0.798832;
    sinTable[38]=0.615396;cosTable[38]=0.788218;sinTable[39]=0.629052;cosTable[39]=0.777363;
    sinTable[40]=0.642516;cosTable[40]=0.766272;sinTable[41]=0.655785;cosTable[41]=0.754948;
    sinTable[42]=0.668854;cosTable[42]=0.743393;sinTable[43]=0.68172;cosTable[43]=0.731613;
    sinTable[44]=0.694378;cosTable[44]=0.71961;sinTable[45]=0.706825;cosTable[45]=0.707388;
    sinTable[46]=0.719057;cosTable[46]=0.694951;sinTable[47]=0.73107;cosTable[47]=0.682302;
    sinTable[48]=0.742861;cosTable[48]=0.669446;sinTable[49]=0.754425;cosTable[49]=0.656386;
    sinTable[50]=0.76576;cosTable[50]=0.643126;sinTable[51]=0.776862;cosTable[51]=0.629671;
    sinTable[52]=0.787727;cosTable[52]=0.616024;sinTable[53]=0.798353;cosTable[53]=0.602189;
    sinTable[54]=0.808736;cosTable[54]=0.588172;sinTable[55]=0.818873;cosTable[55]=0.573975;
    sinTable[56]=0.82876;cosTable[56]=0.559604;sinTable[57]=0.838396;cosTable[57]=0.545062;
    sinTable[58]=0.847776;cosTable[58]=0.530354;sinTable[59]=0.856898;cosTable[59]=0.515485;
    sinTable[60]=0.86576;cosTable[60]=0.50046;sinTable[61]=0.874358;cosTable[61]=0.485282;
    sinTable[62]=0.88269;cosTable[62]=0.469956;sinTable[63]=0.890753;cosTable[63]=0.454487;
    sinTable[64]=0.898546;cosTable[64]=0.43888;sinTable[65]=0.906065;cosTable[65]=0.423139;
    sinTable[66]=0.913308;cosTable[66]=0.40727;sinTable[67]=0.920273;cosTable[67]=0.391277;
    sinTable[68]=0.926958;cosTable[68]=0.375164;sinTable[69]=0.933361;cosTable[69]=0.358938;
    sinTable[70]=0.939481;cosTable[70]=0.342602;sinTable[71]=0.945314;cosTable[71]=0.326162;
    sinTable[72]=0.950859;cosTable[72]=0.309623;sinTable[73]=0.956116;cosTable[73]=0.292989;
    sinTable[74]=0.961081;cosTable[74]=0.276267;sinTable[75]=0.965754;cosTable[75]=0.25946;
    sinTable[76]=0.970133;cosTable[76]=0.242574;sinTable[77]=0.974217;cosTable[77]=0.225615;
    sinTable[78]=0.978004;cosTable[78]=0.208587;sinTable[79]=0.981494;cosTable[79]=0.191495;
    sinTable[80]=0.984685;cosTable[80]=0.174345;sinTable[81]=0.987576;cosTable[81]=0.157142;
    sinTable[82]=0.990167;cosTable[82]=0.139892;sinTable[83]=0.992456;cosTable[83]=0.122598;
    sinTable[84]=0.994444;cosTable[84]=0.105268;sinTable[85]=0.996129;cosTable[85]=0.0879049;
    sinTable[86]=0.997511;cosTable[86]=0.0705155;sinTable[87]=0.998589;cosTable[87]=0.0531047;
    sinTable[88]=0.999363;cosTable[88]=0.0356776;sinTable[89]=0.999834;cosTable[89]=0.0182398;
    sinTable[90]=1.0;cosTable[90]=0.0;
  }

  /**
   * The normalising loops take one step per 360 degrees of excess, so -450 becomes 270. For 250,
   * 360 - 250 = 110 is read as -cosTable[70], giving -0.342602.
   */
  public static double cosDegrees(int angle) {
    
    // Normalize angle
    while(angle < 0)angle += 360;
    while(angle >= 360)angle -= 360;
    // Angles above 180 are mirrored to 360 - angle and evaluated again. The recursion happens only
    // once, since the result is at most 179.
    if(angle > 180)return cosDegrees(360 - angle);
    // Angles 91..180 are folded onto index 180 - angle with the sign flipped, keeping every index
    // within 0..90.
    if(angle > 90)return -cosTable[180 - angle];
    
    // Angles 0 to 90 read the table directly.
    return cosTable[angle];
    
  }

  /**
   * For 200, the method returns -sinDegrees(160), which reads sinTable[20], giving -0.341854.
   * Angles of 0, 180 and 360 all read index 0, so they give 0.
   */
  public static double sinDegrees(int angle) {
    
    // Normalize angle
    while(angle < 0)angle += 360;
    while(angle >= 360)angle -= 360;
    // Angles above 180 are mirrored to 360 - angle with the sign flipped. This is a single
    // recursive step.
    if(angle > 180)return -sinDegrees(360-angle);
    // Angles 91..180 read index 180 - angle with no sign change. Indexes stay within the 91-entry
    // table.
    if(angle > 90)return  sinTable[180 - angle];

    // Angles 0 to 90 read the table directly, so 90 returns exactly 1.0.
    return sinTable[angle];
    
  }
}
