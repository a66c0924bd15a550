import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class barlas 
{
//Main Class for Test Procedure

//Create table and FillTable

public double[] table;
public String rMessage;
public InputStream stream;
public InputStream sP = null;
public double osprepCoef2;
//////////////////////////////
public barlas (InputStream is)
{
	rMessage="";
	stream = is;
}

public int Const(double[] y)
{
//determine whether y is a data set of a system whose equilibrium value is zero or constant
	int lenY = y.length;
	// The constant test allows ±5% of the mean. For example, mean 10 gives 9.5..10.5 and mean -10
	// gives -10.5..-9.5. Codes: 0 varying, 1 all zero, 2 exactly constant, 3 within the band.
	double m = mean(y);
	double upperl = m+0.05*Math.abs(m);
	double lowerl = m-0.05*Math.abs(m);
	double range = max(y)-min(y);
	boolean flag = false;
	int x=0;
	if(range==0 && m==0) {x=1;}
	else if (range==0 && m!=0) {x=2;}
	else{for (int i=0; i<lenY; i++)
            {
            if(y[i]<lowerl || y[i]>upperl) {flag=true;}
            }
         }     
	     
	if(range!=0 && !flag) { x=3;}
	return x;
}

public double[] autocf(double[] x) 
{
//Computes biased autocorrelation function estimate of a given 1D sequence x.
double[] r;
int N = x.length;

double xm=mean(x);
r = new double[N/2];
        // r[k] holds lag k+1, so lag 0 is absent. For example, x=1,2,3,4 gives denum 5,
        // r[0]=1.25/5=0.25 and r[1]=-1.5/5=-0.3. A constant x makes denum 0.
        for(int k=0;k<N/2;k++)
        {
        r[k]=0;
            for(int i=0;i<N-k-1;i++)
            {r[k]=r[k]+(x[i]-xm)*(x[i+k+1]-xm);}
        }
  double denum=0;
  for(int i=0;i<N;i++) 
  {denum=denum+Math.pow(x[i]-xm,2);}
  for(int i=0;i<r.length;i++) 
  {r[i]=r[i]/denum;}
        
return r;
}

public double cdbl(String s)
{
return Double.parseDouble(s);
}

public float cflt(String s)
{

return Float.parseFloat(s);
}

public int[] chconv(double[] y)
{
//Returns 1 if the last part of the segment is increasing, -1 if the last part of the segment is decreasing.
//Also, returns 1 if the mean of the last part is above 0.02, -1 if it is below -0.02.
int ly = y.length;
// Scales by |max| only, not min-max, so the ±0.02 limits apply to that scale.
double[] yn = nrmlz(y,1);
// The tail is the last tenth, so fewer than 10 points give an empty tail. For example, ly=50 tests
// elements 45..49.
int nendp = ly/10;  //# of sample points in the end tail.
int[] endt = new int[nendp];
for(int i=0;i<nendp;i++)
{endt[i]=ly-nendp+1+i;}

// Check the slope of the end tail.
double[] endy = new double[endt.length];
for (int i=0;i<endt.length;i++)
{endy[i]=yn[endt[i]-1];
}
double[][] f = feat(endy, 1);
int sl=0;
if ( f[0][0] > 0.02 )
{sl=1;}
else if( f[0][0] < -0.02)
{sl=-1;}


//Mean of the end tail:
int mn=0;
if(f[2][0]>0.02)
{mn=1;}
else if(f[2][0]<-0.02)
{mn=-1;}

int[] ret = new int[2];
ret[0]=sl;
ret[1]=mn;
return ret;
}



public double[] chsize(double[] y, int m)
{
// Resamples y to m points by cubic Lagrange interpolation.
int n = y.length;
// m must be at least 2, since x divides by m-1.
double dx = 1/(double)(n-1);
double cfp = 0;
double x;
long fp;
double [] t=null;
double[] v=null;
double[] z = new double[m];

for (int i=1;i<=m;i++)
{
t=new double[4];
v=new double[4];
x = (double)(i-1) / (double)(m-1);
// Picks the grid interval containing x. The clamp keeps the four nodes fp-1..fp+2 inside 0..n-1,
// which needs n ≥ 4. For example, n=10, m=19, i=10 gives x=0.5, fp=4 and nodes 3..6.
fp = floor(x/dx);
if(fp < 1) {fp = 1;}
if(fp > n-3) {fp = n-3;}
    if (fp!=cfp)
    {

    for (int k=0;k<4;k++)
    {
        t[k]=fp+k-1;

    }

    for( int s=0;s<4;s++)
    {
        v[s]=y[(int)t[s]];
    }
    
    for( int s=0; s<4; s++)
    {
        t[s]=t[s]/(n-1);
    }
 

    }	
z[i-1]=lagrin(t,v,x);
}
return z;
}

public int cint(String s)
{
 return Integer.parseInt(s);
}

public void classt(double[] y)
{
//Fills the table vector with the normalized loglikelihood values of the trained models for vector y.
//The training data file holds one number per line.

try 
{
 // The resource is opened from the classpath root on every call. If it is missing, the reader
 // construction throws and the outer catch prints the exception.
 sP = getClass().getResourceAsStream("/TRAININGDATA.txt");
  BufferedReader br = new BufferedReader(new InputStreamReader(sP));
    
 
 int type = cint(br.readLine());
//type of transition matrix. It is 1 if A_tl is given, otherwise A_nt is given.
int[] source;
int key;
System.out.println("--------type------------>"+type);
key = cint(br.readLine());
    System.out.println("--------key------------>"+key);
int t= cint(br.readLine());// t number of segments.
int n= cint(br.readLine());// n states, number of rows/columns in the matrix A_tl/A_nt.
int nclass= cint(br.readLine());
           
source = new int[nclass];
for(int i=0;i<nclass;i++)
{
source[i]= cint(br.readLine());
}

// Original data is conditioned and returned here as a 4 x ly matrix YN
int ly=y.length;
double[] ynRow1 = nrmlz(y);

double oscslp=0;
double YOSC [] []= osprep(y);
// osprep leaves its trend slope in osprepCoef2, so this read must directly follow the call.
oscslp=osprepCoef2;

double YN [] [] = new double[4][ly];

for(int i=0; i<ly; i++)
        {YN[0][i]=ynRow1[i];}

for(int i=0; i<ly; i++)
        {YN[1][i]=1-ynRow1[i];}

for(int i=0; i<ly; i++)
        {YN[2][i]=YOSC[0][i];}

for(int i=0; i<ly; i++)
        {YN[3][i]=YOSC[1][i];}


//row of YN (1-based) used by each model
double[] nv = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,3,4,4};

//equilibrium model (1-based) tested together with each model, 0 if none
double[] mr = {0,0,0,0,14,15,16,17,18,19,20,21,22,0,0,0,0,0,0,0,0,0,0,0,0};

// File layout after the header: a repeated block of model index, p (n values), A column by column,
// m (3 per state), V (3 per column, 3n columns), samsz, lkd, and st column by column.
int i= cint(br.readLine()); //index of the model to test (1-based)
//Build & test models for the data segment
try
{
// br is never null, so the loop ends only when a read fails. At end of file readLine yields null,
// cint throws, and the inner catch closes the reader and returns. Each model block must therefore
// be followed by the next model index.
while(br!=null)
{

double p [] = new double[n];
for(int idx1 = 0; idx1< n; idx1++)
{p[idx1]= cdbl(br.readLine());
}//input p vector:nx1
	
double A_tl[][] = new double[n][n*(t-1)];//input A_tl matrix:nxn(t-1)
double A_nt[][] = new double[n][n];//input A_nt matrix:nxn


if(type==1) {
    for(int idx1 = 0; idx1< n*(t-1); idx1++)
    {    
       for(int idx2 = 0; idx2< n; idx2++)
           {          
           A_tl[idx2][idx1]= cdbl(br.readLine());
           }
    }//input A_tl matrix
}	else {
    for(int idx1 = 0; idx1< n; idx1++)
    {        
      for(int idx2 = 0; idx2< n; idx2++)
       {
       A_nt[idx2][idx1]= cdbl(br.readLine());
       }
    }//input A_nt matrix        
     }	
	 
double m [][] = new double[3][n];//input m matrix:3xn 
double V [][] = new double[3][3 * n]; // input V matrix:3x(3n)

for( int idx1 = 0; idx1< n; idx1++)
	{
	for(int idx2 = 0; idx2< 3; idx2++)
	  { 
          m[idx2][idx1]= cdbl(br.readLine());
	  } 
}	

for( int idx1 = 0; idx1< 3 * n; idx1++)
	{
	for(int idx2 = 0; idx2<  3;idx2++)
		{
		V[idx2][idx1]=  cdbl(br.readLine());
		} 
	}//input V matrix

int samsz = cint(br.readLine());
double [] lkd = new double[samsz];

for(int idx2 = 0; idx2< samsz; idx2++)
	{
	lkd[idx2]= cdbl(br.readLine());
	}//this is the lkd vector

float [][] st= new float[samsz][t]; //this is the st matrix samsz x t

for(int idx1 =0; idx1 <t; idx1++)
	{
        
	for(int idx2 =0; idx2<samsz; idx2++)
		{
            st[idx2][idx1]= cflt(br.readLine());
		}
	}


///////////////////////////
       double lkdin=0;

// nv holds 1-based rows of YN, hence the -1. Row 0 is the min-max normalized series and row 1 its
// mirror 1-yn.
double[][] SS = feat(getRowFromMatrix(YN,(int)nv[i-1]-1),t);

double[] optseq = new double[SS[0].length] ;
if(type==1) {lkdin=viterbi(p,A_tl,m,V,SS,optseq);}
else {lkdin=viterbi0(p,A_nt,m,V,SS,optseq);}


// Each score is a z-score of this segment's log-likelihood against the training sample lkd. For
// example, lkdin -40, mean -50 and std 4 give 2.5. If every lkd value is equal, std is 0 and the
// score is infinite or NaN.
table[i-1]= (lkdin-mean(lkd))/std(lkd);


//equilibrium test (mir<>0): calculate loglikelihood if the response reaches sustained equilibrium

        double mir = mr[i-1];

   double[][] SS2= feat(getRowFromMatrix(YN,1),t);
   double[] optseq2  = new double[SS2[0].length] ;
if(mir!=0)
{
 if(type==1) {lkdin=viterbi(p,A_tl,m,V,SS2,optseq2);}
else {lkdin=viterbi0(p,A_nt,m,V,SS2,optseq2);}
    table[(int)mir-1]= (lkdin-mean(lkd))/std(lkd);
    
  }
// With 1-based i, 23 is oscct. Its detrended oscillation row is scored under oscgr when the slope
// is above 0.2 and under oscdc when it is below -0.2. Between them the row was not detrended and
// sets neither.
if(mir==0 && i==23 )
{
 double[][]SS3 = feat(getRowFromMatrix(YN,3),t);
        double[] optseq3 = new double[SS3[0].length];
        if(type==1){
            lkdin=viterbi(p,A_tl,m,V,SS3,optseq2);}
            else{
             lkdin=viterbi0(p,A_nt,m,V,SS3,optseq2);}
             if(oscslp > 0.2) table[23]=(lkdin-mean(lkd))/std(lkd); //check equilibrium of the fixed part
             else if (oscslp < -0.2) table[24]=(lkdin-mean(lkd))/std(lkd);
}            

 i= cint(br.readLine());
      
} 
br.close();
return;
}
catch(Exception ex){br.close(); return;}
}
catch(Exception e){System.out.println(e);}
}



public double[][] feat( double[][] X, int t)
{   
// Divides the input data into t homogeneous segment and returns shape features of dim;
int rX = X.length;
int cX = X[0].length;

double Y[][] = new double[3][t*rX];

int intTemp = -1;

for (int i=0; i<rX; i++)
{
    
double [] f= getRowFromMatrix(X,i);
int sbeg=1; 
int n=cX;         

double v[] = new double[3];
double w1[][];
double w2[][];
double r[];
double p1[][];
double p2[][];

    for(int segleft=t; segleft>0; segleft--)
    {
        
    // intTemp runs across rows, so column row*t+segment holds each segment's features.
    intTemp = intTemp +1;
    
        // n/segleft is integer division, so the last segment takes the remainder. For example,
        // cX=10 and t=3 give lengths 3, 3 and 4, covering every point.
        int lseg = Math.round(n/segleft); //number of points in the segment
        int send= sbeg + lseg-1;  //end point of the segment
  
        // This is the segment midpoint on pfit1's time scale, i/(cX-1). par is the squared slope
        // there, so v[1] is the curvature a quadratic has at its middle.
        double rmid= (0.5)*(lseg-1)/(cX-1);
    
    r = new double[lseg];
       
    for (int tt=sbeg-1 ; tt<send;tt++)
    {
        r[tt-sbeg+1]=f[tt];
    }
      
    w1 = new double[cX][1];
    p1 = new double[2][1];
    pfit1(r,  1,  cX,  p1,  w1);
    v[0] = p1[1][0]; //slope

    w2 = new double[cX][1];
    p2 = new double[3][1];
    pfit1(r,  2,  cX,  p2,  w2);
    double a1 = p2[1][0];
    double a2 = p2[2][0];
    double par = Math.pow(a1,2) + 4 * a1 * a2 * rmid + 4 * Math.pow(a2,2) * Math.pow((rmid),2);
    v[1] = 2*a2/Math.pow((1+par),(1.5)); //concavity

    v[2]=mean(r);
    for (int it=0;it<3;it++)
    {
    Y[it][intTemp]= v[it];
    }
    n=n-lseg;
    sbeg=sbeg+lseg;
    }
}
return Y;
}

public double[][] feat( double[] X, int t)
{
    int s= X.length;
    double newX[][] = new double[1][s];
    for (int i=0;i<s;i++)
    {       
       newX[0][i]=X[i];
    }
return feat(newX,t);
}



public int find(double[] A, double x)
{
int c = A.length;
    for (int i=0;i<c;i++)
    {
        if (A[i]==x)
            return i;
    }
return -1;
}

public int find(double[][] A, double x)
{
int c = A[0].length;
int d = A.length;
int w=-1;

for (int i=0;i<d;i++)
{
    for (int j=0; j<c;j++)
    {w=w+1;
        if (A[i][j]==x)
            return w;
    }
}
return -1;
 
}
public int floor (double x)
{
    if(x>=0) return (int)x;
    // Negative non-integers step down. For example, -2.5 gives -3 while -2.0 stays -2.
    if (Math.round(x)==x) return (int)x;
return (int)(x-1);
}

public int fpeak(double[] y)
{
// Returns the first peak for 1D vector y as the approximation of the feature peak point;
// does not have to be well-conditioned -- has tolerance e.
// Peak Point: a concave inflection point with decreasing slope.

/////////////////////////////
double e=.02;


// Fit a line-segment function.
int l = y.length;
int p = l;


    int sp=1;
    int lp=3;
    int [] node= new int[l];
    
    double linslp[]= new double[l];
    node[0]=1;
    int nodep=2;
    
    // Grows a chord from sp until some point strays more than e from it. node keeps the 1-based
    // segment starts and linslp their slopes.
    while (sp<l)
    {
    
    int error=0;
    while (  (error==0) && (lp <=l) )
    {
            double slope=(y[lp-1]-y[sp-1])/(lp-sp);
            double ysp = y[sp-1];
            for (int i=1; i<=lp-sp;i++) 
            {
                if (Math.abs( (ysp+slope*i) -y[(i+sp-1)] ) >e)
                {error=1;} 
            }
    lp=lp+1;                
    }  
    
    
    linslp[nodep-2]=(y[lp-2]-y[sp-1])/(lp-sp-1);
    sp=lp-1;
    lp=sp+2;
    node[nodep-1]=sp;
    nodep=nodep+1;
      
      } // (sp<l)

    //determine the first peak on slope
    int first=0;
    int pn=0;
   
    for (int i=2; i<=nodep-2; i++)
    {
        
        // A peak is the first rising segment followed by a falling one; p is the 0-based node
        // between them, as stpt and endpt below. With none, p keeps the input length.
        if(linslp[i-2]> 0 && linslp[i-1]<0 && first==0)
        { 
            p=node[i-1]-1;
            pn=i;
            first = 1;
       }
    }
    int stpt=0;
    if(pn<2) stpt=0;
    else
    {stpt=node[pn-2]-1;}
    
    int endpt=0;
    if(pn<2) endpt=0;
    else
    {endpt=node[pn]-1;} 
    
    //refine from left to right
    int pcount=0;// ends once a single peak point is found.
   
    // Coarser sampling steps are tried between the neighbouring nodes until exactly one
    // rise-then-fall is left.
    for (int step=1;(step<(endpt-stpt)) && (pcount!=1); step++) 
    
    {//check continous functions.
           int [] cpt=new int[(int)(((float)(endpt-stpt)/(float)step)+1)];
           
           for(int o=0;o<cpt.length;o++)
           {
           cpt[o]=  stpt + (o*step);
           }

           double ycpt[]= new double[cpt.length];
           
           for(int d=0; d<cpt.length; d++)
               ycpt[d] = y[cpt[d]];

           double [] dy= new double[ycpt.length-1];
           
           for(int d=0; d<dy.length; d++)
               dy[d] = ycpt[d+1]-ycpt[d]; 
           
           
           pcount = 0;
           for (int i=1; i<=dy.length-1; i++)
           {        
            if ( (dy[i-1]> 0) && (dy[i]<0))
               { 
                p=cpt[i-1]+1; pcount++;
               }
                
           }
    }

         return p;
}

public double[] getElms(double[] d, int b, int e)
{
    
// Both b and e are included.
double[] x = new double[e-b+1];
for( int i = b; i<=e; i++)
{
x[i-b]=d[i];
}
return x;
}

public double[] getRowFromMatrix(double[][] X,int rowNumber)
{
int cX =X[0].length;
double[] f = new double[cX];

    for (int cs=0;cs<cX;cs++)
    {
        f[cs]= X[rowNumber][cs];
    }
          
 return f;
}

//initialize the table header of test segments
String[] IDS = {"zero0","const","plinr","nlinr","nexgr","sshgr","pexgr","gr1da",
"gr1db","gr2da","gr2db","d1peg","d2peg","nexdc","sshdc","pexdc","d1gra","d1grb",
"d2gra","d2grb","g1ped","g2ped","oscct","oscgr","oscdc"};
        
public int id(String arg) //receiving ID...
{//For zero order tests : zero0-0;const-1;plinr-2;nlinr-3;nexgr-4;sshgr-5;pexgr-6;gr1da-7;gr1db-8;gr2da-9;gr2db-10;d1peg-11;d2peg-12
 //               nexdc-13;sshdc-14;pexdc-15;d1gra-16;d1grb-17;d2gra-18;d2grb-19;g1ped-20;g2ped-21;oscct-22;oscgr-23;oscdc-24
    int c=0;

    for(int i=0;i<IDS.length;i++)
    {if(IDS[i]==arg)
        {c=i; break;}
    }
return c;
}

public String id(int arg)
{//For zero order tests : zero0-0;const-1;plinr-2;nlinr-3;nexgr-4;sshgr-5;pexgr-6;gr1da-7;gr1db-8;gr2da-9;gr2db-10;d1peg-11;d2peg-12
 //               nexdc-13;sshdc-14;pexdc-15;d1gra-16;d1grb-17;d2gra-18;d2grb-19;g1ped-20;g2ped-21;oscct-22;oscgr-23;oscdc-24
    String name = "";
    // Negative values give an empty string. Values past the end give the last ID.
    if(arg<0) return name;
    if(arg<IDS.length) name=IDS[arg];
    else name = IDS[IDS.length-1];
    
return name;
}

/**
 * The X values must be distinct, or a factor divides by zero.
 */
public double lagrin(double[] X, double[] Y, double X0)
{
    int n=X.length;
    double sum=0.0;
    
    for (int i=0; i<n; i++)
    {
        double prod = Y[i];
        for (int j=0;j<n; j++)
        {
            if (i!=j)
            { prod=prod*((X0-X[j])/(X[i]-X[j])); }
        }
    sum=sum+prod;
    }
return sum;
}

public int linear( double[] y) 
{
    // Returns 1 for an increasing line, 2 for a decreasing line, 0 otherwise.
    int n = y.length;
    y=nrmlz(y);
    
    double[][] Y=new double[n][1]; 
    double[][] a=new double [n][1];
    
    pfit1(y,1,n,a,Y);

    int x=1;
    
for (int i=0;i<n;i++)
{
   // Linear means every min-max normalized point lies within 0.05 of the fitted line.
   if(Math.abs(y[i]-Y[i][0])>.05) x=0;
}
    //Decide.
    
    if(x==1)
    if(a[1][0]<0) x=2;
   
      
return x;
}

public double[][] logl(double[][] values){
return logl(values,1E-10);
}

public double[][] logl(double[][] values,double LowerLimit ){
int sizeRows= values.length;
int sizeCols= values[0].length;

double[][] x = new double[sizeRows][sizeCols];
for(int i=0;i<sizeRows;i++)
{
    for(int j=0;j<sizeCols;j++)
    {
    // Values below the limit, including zero and negatives, take log(LowerLimit).
    if(LowerLimit > values[i][j]) {x[i][j]=Math.log(LowerLimit);}
    else{x[i][j]=Math.log(values[i][j]);}
    }
}

return(x);
}

public double max(double[][] f){
    // An empty array returns the sentinel.
    double MAXX = -9E20;
    int i=0;
    int j=0;
    for(i=0;i<f.length;i++){
        for(j=0;j<f[0].length;j++){
            if(MAXX<f[i][j]) MAXX=f[i][j];
        }
    }
    return(MAXX);
}

public double max(double[] f){
    double MAXX = -9E20;
    int i=0;
    for(i=0;i<f.length;i++){
        if(MAXX<f[i]) MAXX=f[i];
    }
    return(MAXX);
}

public double mean( double[] y)
{
    double mean=0;
    int len=y.length;
    for(int i=0;i<len;i++)
    {
    mean=mean+y[i];
    }
return mean/len;
}

public String message (int decision, int expl)
{  
   String mes = "";
   
    if(decision==1) mes = "PASSED";
    if(decision==2) mes = "INCONCLUSIVE";
    if(decision==3) mes = "SIM. FURTHER";
    if(decision==0) mes = "FAILED";
    
    if(expl==1) mes = mes + " due to nonzero slope";
    if(expl==2) mes = mes + " due to nonzero equilibrium";
    if(expl==3) mes = mes + " due to zero equlibrium";
    if(expl==4) mes = mes + " one of its precedents found";
    
return mes;
}

 public double min(double[] f){
    double MINN = 9E20;
    int i=0;
    for(i=0;i<f.length;i++){
        if(MINN>f[i]){ MINN = f[i];}
    }
    return(MINN);
}


public double[] nrmlz(double[] f, double mx)
{
    double[] y = new double[f.length];
    for(int i=0;i<f.length;i++)
        y[i]=f[i]/Math.abs(max(f));
        
return y;
}

public double[] nrmlz(double[] f)
{
    int mx=1;
    int mn=0;
    
    double[] y = new double[f.length];
    for(int i=0;i<f.length;i++)
        y[i]=((f[i]-min(f))/(max(f)-min(f)))*(mx-mn)+mn;
        
return y;
}

public double[][] osprep(double[] y)
{
    double coef2=0;
    double yn[] = nrmlz(y);
    int ly=y.length;
    double acy[] = autocf(yn);
    int acfpeak  = fpeak(acy);
    
    //FIRST PASS
    double Y1[] = new double[ly];
    boolean bFirstY1=false;
    // A first autocorrelation peak at a lag of a third of the length or more counts as no
    // oscillation, and row 0 stays zero. When fpeak finds no peak it returns the acy length ly/2,
    // which lands here.
    if(acfpeak>= ly/3){}
    else
    {
        bFirstY1 = true;
        // Stretches the autocorrelation up to its first peak, roughly one period, to ly points.
        Y1 = chsize(getElms(acy,0,acfpeak-1), ly);
    }
    
    //SECOND PASS
        double Y2[] = new double[ly];
        int bFirstY2=0;
        
        double[][] ylf = new double[ly][1];
        double[][] coefs = new double [2][1];
        pfit1(yn,1,ly,coefs,ylf);
        coef2=coefs[1][0];//store the slope
    // The trend test uses the slope of the normalized series. Only above 0.2 is the line removed
    // and the autocorrelation searched again.
    if(Math.abs(coef2) > .2)
    {
    //Remove the linear trend and look for the oscillating phase
        Matrix myn=new Matrix(yn);
        Matrix mylf=new Matrix(ylf);
        
        double [][] dbx = myn.minus(mylf).data;
        double [] ddbx = new double[dbx.length];
        for(int i=0;i<dbx.length;i++)
        {
            ddbx[i]=dbx[i][0];
        }
        acy=autocf(nrmlz(ddbx));
        acfpeak = fpeak(acy);


        if(acfpeak<ly/3.0)
            {

            double[] subAcy = new double[acfpeak];
            for(int k=0;k<acfpeak;k++)
            {
            subAcy[k]=acy[k];
            }
            
            Y2 = chsize(subAcy, ly);
            }
    
        else
        {bFirstY2=1;}
    }
    else
    {
    bFirstY2=2;
    }
   
    int rowNumber = 2;
    int colNumber = ly;
    double[][] RetVal = new double [rowNumber][colNumber];
    
    if(bFirstY1)
    for(int i=0; i < ly; i++)
    {
        RetVal[0][i]=Y1[i];
    }
    
    // Row 1 is filled only when the detrended pass found a peak, whatever bFirstY1 is.
    if(bFirstY2==0 && bFirstY1)
    for(int i=0;i<ly;i++)
    {
    RetVal[1][i]= Y2[i];
    }
    
       else if (bFirstY2==0 && !bFirstY1)
       {
        for(int i=0;i<ly;i++)
        {
        RetVal[1][i]= Y2[i];
        }
       
       }
    
   osprepCoef2 = coef2;
    return RetVal;
}

public void pfit1 (double[] x,int n, int N,double[][] a,double[][] y){
// Least-squares polynomial fit of order n; coefficients go to a, fitted values to y.
int lenX=x.length;

double [] t=new double[lenX];
// Time is scaled to the whole series, t[i]=i/(N-1), so slopes of different segments are
// comparable. For example, N=100 and lenX=10 give 0, 1/99 … 9/99. The fit solves the normal
// equations (B B^T)^-1 B x and needs lenX > n.
double CONST = ((double)(lenX)-1)/(double)(N-1);
double step = CONST/(lenX-1);

for(int i=0 ;i<lenX;i++){t[i]=(i*step);}

double [][] B=new double[n+1][lenX];
for (int j=0;j<lenX;j++)
{B[0][j]=1;}

for (int j=0;j<lenX;j++)
{B[1][j]=t[j];}

for (int k=2;k<n+1;k++)
{for (int j=0;j<lenX;j++)
{
B[k][j]= Math.pow(t[j],k);
}}

Matrix mmx = new Matrix(x); 
Matrix mm = new Matrix(B); 
Matrix mm2 = mm.times(mm.transpose());
Matrix mm2Inv=mm2.invert();
double [][] A=mm2Inv.times(mm).times(mmx).data;
Matrix mma=new Matrix(A);
double [][] Y=mma.transpose().times(mm).transpose().data;

for(int i=0;i<A.length;i++)
{
 for (int j=0;j<A[0].length;j++)
 {
 a[i][j]=A[i][j];
 }   
}

for(int i=0;i<Y.length;i++)
{
 for (int j=0;j<Y[0].length;j++)
 {
 y[i][j]=Y[i][j];
 }   
}
}

public double std( double[] x)
{
        double m = mean(x);
        double s = 0;
        for(int i =0; i<x.length;i++)
            s=s+(x[i]-m)*(x[i]-m);
        // Divides by n, the population form.
        s=s/x.length;
        s=Math.sqrt(s);
return s;
}




public int[] testhy (double[] y, int i, int eql)
{
        // -10 marks an untested model and 10 a passed zero-order shape test. Anything at or above
        // -3.5 later counts as a pass.
        table = new double[IDS.length]; //fill everywhere with -10 at the beginning
	for (int s =0;s<IDS.length;s++)
		table[s] = -10;
        
        int sub=0;
                        
                        // Classify the data y and test models.
                        int c = Const(y);
                        
                        // Zero order tests (shape test only)
                        if(c==1) table[id("zero0")] = 10;
                        // Code 3 takes both the const and the linear tests. classt runs only for
                        // codes 0 and 3.
                        if((c==2) | (c==3)) table[id("const")] = 10;
                        if((c==0) | (c==3)) 
                        {
			int l = linear(y);

                                if(l==1) {
				table[id("plinr")] = 10;
                                } else if(l==2) {
				table[id("nlinr")] = 10;
				}
                        } 
                        // Fully invoke the models if y is a nontrivial input (i.e., nonconst)
                        if((c!=1) & (c!=2)) 
                        {classt(y);}
                        
                double mx = -20 ;
	int mxi = 0;
		for(int j=1;j<=IDS.length;j++)
		{
		double tj = table[j-1];
		System.out.println(id(j-1)+"\t"+tj);
		// mxi is 1-based and stays 0 when no score exceeds -3.5.
		if(tj>mx && tj>-3.5)
			{
			mx = tj;
			mxi = j;
			}
		}
                
	double[][]  clrel = new double[IDS.length][IDS.length];
	for(int s=0; s< IDS.length; s++)
		for(int s2=0; s2< IDS.length; s2++)
			if(s==s2) {clrel[s][s2]= 1;}
			else {clrel[s][s2]= 0;}
	
	 //List of related models (0-based indexes of IDS)
			//'gr1da' 'gr1db' 'gr2da' 'gr2db' //(7..10)
			//'d1gra' 'd1grb' 'd2gra' 'd2grb' //(16..19)
			//'d1peg' 'd2peg' //(11,12)
			//'g1ped' 'g2ped' //(20,21)
			for(int s =7;s< 11;s++)
                {
                    for(int s2=7;s2< 11;s2++)
                    {
                        clrel[s][s2] = 1;
                    }
                }
			for(int s =16;s< 20;s++)
                {
                    for(int s2=16;s2< 20;s2++)
                    {
                        clrel[s][s2] = 1;
                    }
                }
			for(int s =11;s< 13;s++)
                {
                    for(int s2=11;s2< 13;s2++)
                    {
                        clrel[s][s2] = 1;
                    }
                }
			for(int s =20;s< 22;s++)
                    {
                        for(int s2=20;s2< 22;s2++)
                        {
                            clrel[s][s2] = 1;
                        }
                    }
			
                        // A value of 2 marks a precedent rather than a family member. It is left
                        // out of hyplkd, counted as a competitor when the test passes, and, when
                        // the test fails, a score of -3 or more sets sub to 4.
                        clrel[5][6] = 2; //set due relations; sshgr-->pexgr
	double[]  relrow = getRowFromMatrix(clrel,i-1);
	double hyplkd= -1e10;
	for(int s =0;s< relrow.length;s++)
        {
            // hyplkd is the best score over the tested model's family, meaning the entries equal
            // to 1 in row i-1. i is 1-based here.
            if(relrow[s] == 1 && table[s] >= hyplkd)
            {hyplkd = table[s];}
        }
        
        int shapedec=0;
        sub = 0;
        
        if(hyplkd >= -3.5)
            {
            //PASS
            shapedec = 1;
            Vector otherlkd = new Vector();
            for(int s =0;s< relrow.length;s++)
                {
                if(relrow[s] ==0 || relrow[s] ==2)
                {otherlkd.add(new Double(table[s]));}
                }
            Enumeration enu =otherlkd.elements();
            while(enu.hasMoreElements())
                {
                Double tmpD  = (Double)enu.nextElement();
                if(tmpD > hyplkd)
                    shapedec = 2;
                }
                
            } 
        else 
            {
            //FAIL
            shapedec=0;
            Vector fslkd = new Vector();
            for(int s =0;s< relrow.length;s++)
                {
                if(relrow[s]==2)
                    {fslkd.add(new Double(table[s]));}
                }    
            	Enumeration enu =fslkd.elements();
                while(enu.hasMoreElements())
                {
                    Double tmpD  = (Double)enu.nextElement();
                    if(tmpD >= -3)
                        sub = 4; //one of its precedent is tested successfully
                }
                
                
            }
            // dec keeps the shape decision unless the convergence tables below replace it.
            int dec = shapedec;
        
        //if shapedec==1 pass the test for PHASE CONVERGENCE.
	int[]  convtype = {  0,0,0,0,1,1,0,-1,-1,-1,-1,0,0,-1,-1,0,1,1,1,1,1,1,0,0,0 };
			//                     zero0      0
			//                     const      0
			//                     plinr      0
			//                     nlinr      0
			//                     nexgr      1
			//                     sshgr      1
			//                     pexgr      0
			//                     gr1da     -1
			//                     gr1db     -1
			//                     gr2da     -1
			//                     gr2db     -1
			//                     d1peg      0
			//                     d2peg      0
			//                     nexdc     -1
			//                     sshdc     -1
			//                     pexdc      0
			//                     d1gra      1
			//                     d1grb      1
			//                     d2gra      1
			//                     d2grb      1
			//                     g1ped      1
			//                     g2ped      1
			//                     oscct      0
			//                     oscgr      0
			//                     oscdc      0
        
        
        if(shapedec==1 && convtype[i-1]!=0)
	{
	//process the rule base on the end slope and end mean of y
	int[] exx = chconv(y);
	int endsl = exx[0];
	int endmean = exx[1];
	int [][]D1 = new int[3][3];
	int [][]DN = new int[3][3];
        
        // Any eql other than 0 or 1, or a convtype of 0, leaves D1 and DN all zero. That gives
        // FAILED with no reason text.
        if(eql==0)
        {
            if(convtype[i-1]==-1)
            {
            D1[0][0]=0;D1[0][1]=0;D1[0][2]=3;
            D1[1][0]=0;D1[1][1]=1;D1[1][2]=0;
            D1[2][0]=0;D1[2][1]=0;D1[2][2]=0;
            DN[0][0]=0;DN[0][1]=1;DN[0][2]=0;
            DN[1][0]=2;DN[1][1]=0;DN[1][2]=2;
            DN[2][0]=0;DN[2][1]=1;DN[2][2]=0;
            }
        
           else if(convtype[i-1]==1)
             {
            D1[0][0]=0;D1[0][1]=0;D1[0][2]=0;
            D1[1][0]=0;D1[1][1]=1;D1[1][2]=0;
            D1[2][0]=3;D1[2][1]=0;D1[2][2]=0;
            DN[0][0]=3;DN[0][1]=1;DN[0][2]=0;
            DN[1][0]=2;DN[1][1]=0;DN[1][2]=2;
            DN[2][0]=0;DN[2][1]=1;DN[2][2]=0;
            }   
     
        }
        else if(eql==1)
        {
            if(convtype[i-1]==-1)
                {
            D1[0][0]=0;D1[0][1]=0;D1[0][2]=0;
            D1[1][0]=1;D1[1][1]=0;D1[1][2]=1;
            D1[2][0]=0;D1[2][1]=0;D1[2][2]=0;
            DN[0][0]=1;DN[0][1]=0;DN[0][2]=1;
            DN[1][0]=0;DN[1][1]=4;DN[1][2]=0;
            DN[2][0]=0;DN[2][1]=0;DN[2][2]=0;
                }
            else if(convtype[i-1]==1)
                {
            D1[0][0]=0;D1[0][1]=0;D1[0][2]=0;
            D1[1][0]=1;D1[1][1]=0;D1[1][2]=1;
            D1[2][0]=0;D1[2][1]=0;D1[2][2]=0;
            DN[0][0]=0;DN[0][1]=0;DN[0][2]=0;
            DN[1][0]=0;DN[1][1]=4;DN[1][2]=0;
            DN[2][0]=1;DN[2][1]=0;DN[2][2]=1;
                }
        }
       // chconv returns -1, 0 or 1 for each item, so adding 1 gives rows for decreasing, flat and
       // rising end slope, and columns for negative, near-zero and positive end mean. For example,
       // a flat tail with a mean near zero reads cell [1][1].
       dec = D1[endsl+1][endmean+1];
        sub = DN[endsl+1][endmean+1];   
	}
 
        rMessage = message(dec,sub);
        System.out.println( rMessage);
        
      
        int[] rett = new int[2];
        rett[0]=shapedec;
        rett[1]=mxi;
        System.out.println("shapedec:  "+shapedec+"  mxi:  "+mxi);
        return rett;
        
} 
  
public double viterbi(double[] p, double[][] A, double[][] m, double[][] V, double[][] S,double optseq[])
{
    
int N= A.length;
int rS = S.length;
int T= S[0].length;

Matrix mp;
Matrix mnA;

Matrix mV = new Matrix(V);
Matrix mS = new Matrix(S);
Matrix mm2 = new Matrix(m);

//Gaussian observation densities of every state for every segment
double b[][] = new double[N][T];
for(int i=0;i<N;i++){
// V stores one rS x rS covariance per state side by side. With rS=3, state 1 uses columns 3..5.
Matrix C = mV.getColumnRange((i)*rS ,((i+1)*rS)-1);
double cons=1/( Math.pow(Math.PI*2,rS) *( Math.pow(C.determinant(),0.5)));
              for(int j=0;j<T;j++){
      
                Matrix  omm= mS.getColumn(j, true)
                        .minus(mm2.getColumn(i, true));
                b[i][j]=cons* Math.exp(omm.transpose().times(C.invert()).times(omm).data[0][0]*(0.5*(-1)));
                }
}

double[][] newp = new double[p.length][1];
for(int i = 0;i<p.length;i++)
{
    newp[i][0]=p[i];
}
// Floors at 1e-10 turn zero probabilities into about -23.03 instead of -infinity, so max and find
// stay defined.
newp= logl(newp,1E-10);
double[][] newA = logl(A,1e-10);
double[][] newb = logl(b,1e-10);
double[][] d = new double[T][N];

mp = new Matrix(newp);

mnA = new Matrix(newA);
Matrix mnb = new Matrix(newb); 

double [][]tmp=mp.transpose().plus(
        mnb.getColumn(0, true)
            .transpose()).data;

for(int i=0;i<N;i++)
{d[0][i]=tmp[0][i];}
double[][] psi = new double[T][N];



for(int t=2;t<=T;t++)
{   
    for(int j=1;j<=N;j++)
    {
        Matrix md = new Matrix(d);
        double [][]dd = md.getRow(t-2,true)
        .plus(mnA.getColumn(j+(t-2)*N-1, true)).data;
        for(int prev = 0 ; prev < dd.length;prev++)
         {
         dd[prev][0]+=newb[j-1][t-1];   
         }

        d[t-1][j-1]=max(dd);
        // dd is a single column, so the flat index from find is the best previous state.
        psi[t-1][j-1]=find(dd,max(dd));
    }
}   
        double lkd = max(getRowFromMatrix(d,T-1));
        optseq[T-1] = find(getRowFromMatrix(d,T-1),lkd);
        
        //backtrack the optimal state sequence
        for(int i=T-2;i>=0;i--)
            optseq[i]=psi[i+1][(int)optseq[i+1]];
       
return lkd;
}

public double viterbi0(double[] p, double[][] A, double[][] m, double[][] V, double[][] S,double[] optseq){

    
Matrix mp;
Matrix mnA;

int N= A.length;
int rS = S.length;
int T= S[0].length;


Matrix mV = new Matrix(V);
Matrix mS = new Matrix(S);
Matrix mm2 = new Matrix(m);

double b[][] = new double[N][T];

for(int i=0;i<N;i++)
{
Matrix C = mV.getColumnRange(i*rS,((i+1)*rS)-1);
double cons=1/( Math.pow(Math.PI*2,rS) *( Math.pow(C.determinant(),0.5)));

    for(int j=0;j<T;j++)
    {
      
        Matrix  omm= mS.getColumn(j, true)
                .minus(mm2.getColumn(i,true));
        b[i][j]=cons*Math.exp(omm
                .transpose().times(C.invert()).times(omm).data[0][0]*(0.5*(-1)));

    }   
}


double[][] newp = new double[p.length][1];
for(int i = 0;i<p.length;i++)
{
    newp[i][0]=p[i];
}
newp = logl(newp,1e-10);
double[][] newA = logl(A,1e-10);
double[][] newb = logl(b,1e-10);
double[][] d = new double[T][N];

mp = new Matrix(newp);
mnA = new Matrix(newA);
Matrix mnb = new Matrix(newb); 

double [][]tmp=mp.transpose().plus(mnb.getColumn(0, true).transpose()).data;
for(int i=0;i<N;i++)
{d[0][i]=tmp[0][i];}
double[][] psi = new double[T][N];
for(int t=2;t<=T;t++)
{   

    for(int j=1;j<=N;j++)
    {
        Matrix md = new Matrix(d);

        double [][]dd = md.getRow(t-2,true)
        .plus(mnA.getColumn(j-1, true)).data;
        for(int prev = 0 ; prev < dd.length;prev++)
         {
         dd[prev][0]+=newb[j-1][t-1];  
         }
        d[t-1][j-1]=max(dd);
        psi[t-1][j-1]=find(dd,max(dd));

    }
      
}   
        double lkd = max(getRowFromMatrix(d,T-1));
        optseq[T-1] = find(getRowFromMatrix(d,T-1),lkd);
        
        for(int i=T-2;i>=0;i--)
            optseq[i]=psi[i+1][(int)optseq[i+1]];
     return lkd;
}

}
